// Stand-in of the host platform (kd.bos): the field tree of an entity: a node per field, entries as parents; a matched property keeps fields of its kind.
package kd.bos.metadata.treebuilder;

import kd.bos.dataentity.metadata.DynamicObjectType;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.tree.TreeNode;

public class FormTreeBuilder {

    public static TreeNode buildDynamicPropertyTree(MainEntityType type, PropTreeBuildOption option) {
        TreeNode root = new TreeNode(type.getName(), type.getAlias());
        addNodes(root, type, option, true);
        return root;
    }

    private static void addNodes(TreeNode node, DynamicObjectType type, PropTreeBuildOption option, boolean main) {
        IDataEntityProperty matched = option.getMatchedProperty();
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                TreeNode entry = new TreeNode(p.getName(), p.getDisplayName().getLocaleValue());
                addNodes(entry, ((EntryProp) p).getItemType(), option, false);
                node.getChildren().add(entry);
            } else if (p.getName().equals("id") ? main && option.isIncludePKField()
                    : matched == null || ((FieldProp) p).getKind().equals(((FieldProp) matched).getKind())) {
                node.getChildren().add(new TreeNode(p.getName(), p.getDisplayName().getLocaleValue()));
            }
        }
    }
}
