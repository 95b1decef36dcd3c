/*
 * Holds one record's values beside a copy of them as last read or saved; isChanged, undoChanges
 * and saveUpdate compare against that copy, find fills both, and each save or delete resets the
 * copy in done. All SQL goes through prepare, which opens the one shared connection on first use
 * and creates any missing table, with a VARCHAR key column and a LONGVARCHAR column for each other
 * field. Children are read once on demand and then cached. Each requestor is called once, after
 * the next save or delete succeeds, and then dropped.
 */
package net.sf.dc.core.objects;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import net.sf.dc.core.modules.DCModule;
import net.sf.dc.exceptions.ValidationException;
import net.sf.dc.messages.Messages;
import net.sf.ixbevan.util.Resources;
import net.sf.ixbevan.util.StringUtils;
import net.sf.ixbevan.util.Utilities;

/**
 * One record of a module: its values in field order, field 0 the key, and its children. Records
 * are stored in HSQLDB, a file database in the working folder, a table a module, each column
 * named after its field's label; the tables are created when missing. Values read are never null.
 */
public class DCObject {

    /**
     * Opened by the first prepare call and shared by every statement after it.
     */
    private static Connection connection;

    private final DCModule module;
    private final Object[] values;
    /**
     * The values as last read or saved; find and done replace it with a copy, so later edits to
     * values never reach it.
     */
    private Object[] saved;
    /**
     * Null until getChildren first runs; after that, a cache that addChild extends without writing
     * to the database.
     */
    private List<DCObject> children;
    private boolean silence = false;
    private final List<Requestor> requestors = new ArrayList<>();

    public DCObject(DCModule module) {
        this.module = module;
        values = new Object[module.getLabels().length];
        Arrays.fill(values, "");
        saved = values.clone();
    }

    /** The module's records, all of them (field -1) or those whose field holds the value. */
    public static DCObject[] find(DCModule module, int field, String value) {
        // Field -1 selects the whole table; otherwise the value is bound as a parameter. For
        // example, find(module, 0, key) matches at most one row, since field 0 is the primary key.
        String sql = "SELECT * FROM " + module.getTableName()
                + (field < 0 ? "" : " WHERE " + column(module, field) + " = ?");
        List<DCObject> found = new ArrayList<>();
        try (PreparedStatement statement = prepare(sql, field < 0 ? new Object[0] : new Object[]{value});
             ResultSet rs = statement.executeQuery()) {
            while (rs.next()) {
                DCObject dco = new DCObject(module);
                for (int i = 0; i < dco.values.length; i++) {
                    // Columns are read by position, so the table's column order must match the
                    // field order, as the CREATE in prepare lays it out; SQL NULL becomes empty
                    // text.
                    String read = rs.getString(i + 1);
                    dco.values[i] = read == null ? "" : read;
                }
                dco.saved = dco.values.clone();
                found.add(dco);
            }
        } catch (SQLException e) {
            // SQL failures are rethrown unchecked, so callers declare nothing.
            throw new IllegalStateException(e);
        }
        return found.toArray(new DCObject[0]);
    }

    public DCModule getModule() {
        return module;
    }

    public Object getValue(int field) {
        return values[field];
    }

    /** A copy of the values, in the order of getFieldIndices. */
    public Object[] getValues() {
        return values.clone();
    }

    public void setValues(Object[] values) {
        // Copies exactly as many entries as this record has fields; a longer array is cut, and a
        // shorter one makes arraycopy throw.
        System.arraycopy(values, 0, this.values, 0, this.values.length);
    }

    public void setValue(int field, Object value) {
        values[field] = value;
    }

    public void clearValues() {
        Arrays.fill(values, "");
    }

    /** Back to the values last read or saved. */
    public void undoChanges() {
        System.arraycopy(saved, 0, values, 0, values.length);
    }

    public boolean isChanged() {
        // Compares element by element with equals, so "" against null counts as a change.
        return !Arrays.equals(values, saved);
    }

    public int[] getFieldIndices() {
        // Field positions 0 to n-1, in the same order as values.
        return IntStream.range(0, values.length).toArray();
    }

    public int getFieldType(int field) {
        return module.getFieldTypes()[field];
    }

    public int[] getFieldTypes() {
        return module.getFieldTypes();
    }

    public int[] getRequiredFields() {
        return module.getRequiredFields();
    }

    public String[] getLabels() {
        return module.getLabels();
    }

    public int[] getMaxFieldLengths() {
        return module.getMaxFieldLengths();
    }

    public boolean isHidden(int field) {
        return module.isHidden(field);
    }

    /** The child module's records that hold this record's key in their hidden field. */
    public DCObject[] getChildren() {
        // The child query runs only once. A record with an empty key gets an empty list without
        // touching the database.
        if (children == null) {
            children = new ArrayList<>();
            DCModule child = module.getChildModule();
            if (child != null && !StringUtils.isEmpty(values[0].toString()))
                children.addAll(Arrays.asList(find(child, parentField(child), values[0].toString())));
        }
        return children.toArray(new DCObject[0]);
    }

    public void addChild(DCObject child) {
        // Loads the stored children first, so the new one is added to them instead of starting a
        // list alone.
        getChildren();
        children.add(child);
    }

    public void removeChildren() {
        // Only the cache is reset: because it is now non-null, the next getChildren returns this
        // empty list without querying again.
        children = new ArrayList<>();
    }

    /** Silent: a save or delete is not written to the message log. */
    public void setSilence(boolean silence) {
        this.silence = silence;
    }

    /** Called after the next successful save or delete. */
    public void addRequestor(Requestor requestor) {
        requestors.add(requestor);
    }

    /** Stores the record; an empty key is given a new one. */
    public void saveNew() throws ValidationException {
        validate();
        // Only an empty key is replaced; a key the caller set is kept as it is.
        if (StringUtils.isEmpty(values[0].toString()))
            values[0] = Utilities.getUniqueID();
        String[] marks = new String[values.length];
        Arrays.fill(marks, "?");
        // One ? for each field, in field order, which relies on the table's columns being in the
        // module's order.
        execute("INSERT INTO " + module.getTableName() + " VALUES (" + String.join(", ", marks) + ")", values);
        done("saved");
    }

    /** Writes the values that differ from those last read or saved. */
    public void saveUpdate() throws ValidationException {
        validate();
        List<String> columns = new ArrayList<>();
        List<Object> changed = new ArrayList<>();
        // Starts at 1, because the key only picks the row. For example, with only Year changed:
        // UPDATE MOVIE SET "YEAR" = ? WHERE "ID" = ?, with arguments [year, key].
        for (int i = 1; i < values.length; i++) {
            if (!values[i].equals(saved[i])) {
                columns.add(column(module, i) + " = ?");
                changed.add(values[i]);
            }
        }
        changed.add(values[0]);
        // With nothing changed, no SQL runs, but done still resets the copy, logs the save and
        // calls the requestors.
        if (columns.size() > 0)
            execute("UPDATE " + module.getTableName() + " SET " + String.join(", ", columns)
                    + " WHERE " + column(module, 0) + " = ?", changed.toArray());
        done("saved");
    }

    /** Deletes the record and its children. */
    public void delete() {
        DCModule child = module.getChildModule();
        // Children are deleted first, by the parent's key in their hidden field, and then the
        // record itself.
        if (child != null)
            execute("DELETE FROM " + child.getTableName() + " WHERE " + column(child, parentField(child)) + " = ?",
                    values[0]);
        execute("DELETE FROM " + module.getTableName() + " WHERE " + column(module, 0) + " = ?", values[0]);
        done("deleted");
    }

    private void validate() throws ValidationException {
        for (int field : module.getRequiredFields()) {
            if (values[field] == null || StringUtils.isEmpty(values[field].toString()))
                throw new ValidationException(Resources.getText("MSG.msgFieldRequired", module.getLabels()[field]));
        }
    }

    private void done(String what) {
        // The copy is reset before any requestor runs, so each one sees isChanged as false.
        saved = values.clone();
        if (!silence)
            Messages.setMessage(module.getObjectName() + " " + values[0] + " " + what, 1);
        // The loop works on a copy and the list is cleared first, so a requestor added during
        // invoke waits for the next save or delete.
        List<Requestor> waiting = new ArrayList<>(requestors);
        requestors.clear();
        for (Requestor requestor : waiting)
            requestor.invoke();
    }

    private static int parentField(DCModule child) {
        // The first hidden field holds the parent's key; for Music track that is field 4, Album.
        int field = 0;
        while (!child.isHidden(field))
            field++;
        return field;
    }

    private static String column(DCModule module, int field) {
        // The label in capitals and in double quotes, for example "YEAR", so it is read as a
        // column name and not as a keyword.
        return "\"" + module.getLabels()[field].toUpperCase() + "\"";
    }

    private static void execute(String sql, Object... args) {
        try (PreparedStatement statement = prepare(sql, args)) {
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static PreparedStatement prepare(String sql, Object[] args) throws SQLException {
        if (connection == null) {
            // The file database lives under dcdb in the working folder; with write_delay=false,
            // HSQLDB writes each change to its log at once.
            connection = DriverManager.getConnection("jdbc:hsqldb:file:dcdb/dc;hsqldb.write_delay=false", "SA", "");
            try (Statement create = connection.createStatement()) {
                for (DCModule module : DCModule.getModules()) {
                    List<String> columns = new ArrayList<>();
                    for (int i = 0; i < module.getLabels().length; i++)
                        columns.add(column(module, i) + (i == 0 ? " VARCHAR(100) PRIMARY KEY" : " LONGVARCHAR"));
                    // IF NOT EXISTS leaves an existing table as it is, columns included.
                    create.execute("CREATE TABLE IF NOT EXISTS " + module.getTableName()
                            + " (" + String.join(", ", columns) + ")");
                }
            }
        }
        // Statements are prepared on the shared connection with no transaction handling here, so
        // each statement is committed under the driver's default auto-commit.
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < args.length; i++)
            statement.setObject(i + 1, args[i]);
        // The caller closes the statement; find and execute do so with try-with-resources.
        return statement;
    }
}
