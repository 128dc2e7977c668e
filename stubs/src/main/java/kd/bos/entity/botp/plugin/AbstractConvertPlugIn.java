// Stand-in of the host platform (kd.bos): the base of conversion plug-ins.
package kd.bos.entity.botp.plugin;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.args.AfterBuildDrawFilterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;

public class AbstractConvertPlugIn {
    private MainEntityType tgtMainType;

    /** Set by the host before the events: the entity the conversion produces. */
    public void setTgtMainType(MainEntityType tgtMainType) {
        this.tgtMainType = tgtMainType;
    }

    protected MainEntityType getTgtMainType() {
        return tgtMainType;
    }

    public void afterBuildDrawFilter(AfterBuildDrawFilterEventArgs e) {
    }

    public void afterConvert(AfterConvertEventArgs e) {
    }
}
