package net.sf.dc.core.modules;

import java.util.ArrayList;
import java.util.List;

import net.sf.dc.core.objects.DCObject;

/**
 * A kind of record, stored in a table of its own: 0 software category, 1 software, 2 movie,
 * 3 music album and 4 music track, the album's child module. A field is written
 * label|type|length, with |r when it is required and |h when it is hidden; field 0 is the key.
 * Types as ComponentFactory's: 0 short text, 3 long text, 4 picture.
 */
public class DCModule {

    private static final DCModule[] modules = {
        new DCModule(0, "Software category", -1, "ID|0|100", "Name|0|100|r"),
        new DCModule(1, "Software", -1, "ID|0|100", "Title|0|255|r", "Publisher|0|255", "Platform|0|100",
                "Year|0|4", "Description|3|4000", "Cover|4|0"),
        new DCModule(2, "Movie", -1, "ID|0|100", "Title|0|255|r", "Year|0|4", "Director|0|255", "Actors|0|255",
                "Genre|0|100", "Plot|3|4000", "Poster|4|0"),
        new DCModule(3, "Music album", 4, "ID|0|100", "Title|0|255|r", "Artist|0|255", "Year|0|4", "Genre|0|100",
                "Cover|4|0"),
        new DCModule(4, "Music track", -1, "ID|0|100", "Title|0|255|r", "Track|0|4", "Length|0|10", "Album|0|100|h")
    };

    private final int index;
    private final String objectName;
    private final int childIndex;
    private final String[] labels;
    private final int[] types;
    private final int[] lengths;
    private final boolean[] hidden;
    private final int[] required;

    private DCModule(int index, String objectName, int childIndex, String... fields) {
        this.index = index;
        this.objectName = objectName;
        this.childIndex = childIndex;
        labels = new String[fields.length];
        types = new int[fields.length];
        lengths = new int[fields.length];
        hidden = new boolean[fields.length];
        List<Integer> requiredFields = new ArrayList<>();
        for (int i = 0; i < fields.length; i++) {
            String[] field = fields[i].split("\\|");
            labels[i] = field[0];
            types[i] = Integer.parseInt(field[1]);
            lengths[i] = Integer.parseInt(field[2]);
            hidden[i] = fields[i].endsWith("|h");
            if (fields[i].endsWith("|r"))
                requiredFields.add(i);
        }
        required = requiredFields.stream().mapToInt(Integer::intValue).toArray();
    }

    public static DCModule get(int index) {
        return modules[index];
    }

    public static DCModule[] getModules() {
        return modules.clone();
    }

    public int getIndex() {
        return index;
    }

    public String getObjectName() {
        return objectName;
    }

    /** The table that holds the module's records. */
    public String getTableName() {
        return objectName.toUpperCase().replace(' ', '_');
    }

    /** A new, empty record of this module. */
    public DCObject getDataCrowObject() {
        return new DCObject(this);
    }

    /** The module of this module's children, or null. */
    public DCModule getChildModule() {
        return childIndex < 0 ? null : modules[childIndex];
    }

    public String[] getLabels() {
        return labels.clone();
    }

    public int[] getFieldTypes() {
        return types.clone();
    }

    public int[] getMaxFieldLengths() {
        return lengths.clone();
    }

    public int[] getRequiredFields() {
        return required.clone();
    }

    /** A hidden field is not shown; in a child module it holds the parent's key. */
    public boolean isHidden(int field) {
        return hidden[field];
    }
}
