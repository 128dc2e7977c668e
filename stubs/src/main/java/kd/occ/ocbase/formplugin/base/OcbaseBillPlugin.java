// Replacement of the base library (kd.occ.ocbase): the base of bill plug-ins.
package kd.occ.ocbase.formplugin.base;

public class OcbaseBillPlugin extends OcbaseFormPlugin {
}
