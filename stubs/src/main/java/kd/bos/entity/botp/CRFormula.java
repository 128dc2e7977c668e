// Stand-in of the host platform (kd.bos): a formula: its expression and the display text, which the callers set as exprTran and read as exprDesc.
package kd.bos.entity.botp;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class CRFormula {
    private String expression;
    private String exprTran;

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public String getExprTran() {
        return exprTran;
    }

    public void setExprTran(String exprTran) {
        this.exprTran = exprTran;
    }

    @JsonIgnore
    public String getExprDesc() {
        return exprTran;
    }
}
