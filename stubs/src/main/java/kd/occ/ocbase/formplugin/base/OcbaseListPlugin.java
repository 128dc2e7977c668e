// Replacement of the base library (kd.occ.ocbase): the base of list plug-ins.
package kd.occ.ocbase.formplugin.base;

import kd.bos.list.plugin.AbstractListPlugin;

public class OcbaseListPlugin extends AbstractListPlugin {
}
