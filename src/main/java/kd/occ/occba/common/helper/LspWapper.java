package kd.occ.occba.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.list.ListShowParameter;

/** Sets plug-ins and row merging of a list to show, as custom params of the wrapped parameter. */
public class LspWapper {

    /**
     * Custom parameter keys that the list reads.
     */
    private static final String CLEAR_PLUGINS = "clearplugins";
    private static final String SCRIPT_PLUGINS = "scriptplugins";
    private static final String MERGE_ROW = "mergerow";

    /**
     * Every setting is written straight onto this parameter; the wrapper keeps no state of its
     * own.
     */
    private final ListShowParameter listShowParameter;

    public LspWapper(ListShowParameter listShowParameter) {
        this.listShowParameter = listShowParameter;
    }

    /** The list runs none of its built-in plug-ins. */
    public void clearPlugins() {
        // Nothing here sets it back to false.
        listShowParameter.setCustomParam(CLEAR_PLUGINS, Boolean.TRUE);
    }

    /** Adds a script plug-in for the list, after those already registered. */
    @SuppressWarnings("unchecked")
    public void registerScript(String name) {
        Object value = listShowParameter.getCustomParam(SCRIPT_PLUGINS);
        // An existing list is reused so that repeated calls pile up; any other value under the key
        // is replaced by a new list.
        List<String> scripts = value instanceof List ? (List<String>) value : new ArrayList<>();
        scripts.add(name);
        listShowParameter.setCustomParam(SCRIPT_PLUGINS, scripts);
    }

    /** Whether rows with the same header are merged into one. */
    public void setMergeRow(boolean mergeRow) {
        // A later call overwrites an earlier one.
        listShowParameter.setCustomParam(MERGE_ROW, mergeRow);
    }
}
