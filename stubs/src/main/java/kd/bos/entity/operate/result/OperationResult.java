// Stand-in of the host platform (kd.bos): how an operation went.
package kd.bos.entity.operate.result;

public class OperationResult {
    private boolean success = true;
    private boolean showMessage = true;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isShowMessage() {
        return showMessage;
    }
}
