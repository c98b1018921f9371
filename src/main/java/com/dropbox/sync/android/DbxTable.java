package com.dropbox.sync.android;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A {@code DbxTable} is a container for {@linkplain DbxRecord records} within a
 * {@link DbxDatastore}. Records can be fetched by ID, inserted, or queried by field values.
 */
public class DbxTable {

    /**
     * The policies available when resolving conflicting changes to a field.
     */
    public enum ResolutionRule {
        /** Take the remote change. */
        REMOTE("remote"),
        /** Take the local change. */
        LOCAL("local"),
        /** Take the larger of the two conflicting values. */
        MAX("max"),
        /** Take the smaller of the two conflicting values. */
        MIN("min"),
        /** Sum the conflicting values. */
        SUM("sum");

        private final String mNativeString;

        private ResolutionRule(String nativeString) {
            mNativeString = nativeString;
        }

        /* package */ String toNativeString() {
            return mNativeString;
        }
    }

    /** The records matched by a query. */
    public class QueryResult implements Iterable<DbxRecord> {

        /**
         * asList hands out this same list, so changes made through it show up in count, iteration,
         * equals and hashCode.
         */
        private final List<DbxRecord> mList;

        private QueryResult(List<DbxRecord> list) {
            mList = list;
        }

        public boolean hasResults() {
            return !mList.isEmpty();
        }

        public int count() {
            return mList.size();
        }

        @Override public Iterator<DbxRecord> iterator() {
            return mList.iterator();
        }

        public List<DbxRecord> asList() {
            return mList;
        }

        @Override public boolean equals(Object o) {
            if (o == null) return false;
            return o == this ||
                    (o instanceof QueryResult && mList.equals(((QueryResult)o).mList));
        }

        @Override public int hashCode() {
            return mList.hashCode();
        }

        @Override public String toString() {
            return mList.toString();
        }
    }

    private final DbxDatastore mDatastore;
    private final String mId;
    /**
     * Handle to the native table. finalize frees it, so each handle must belong to exactly one
     * DbxTable or it would be freed twice.
     */
    private final long mNativeHandle;

    /* package */ DbxTable(DbxDatastore ds, String id, long nativeTableHandle) {
        if (ds == null) throw new NullPointerException("Datastore can't be null.");
        mDatastore = ds;

        if (id == null) {
            throw new NullPointerException("ID can't be null.");
        }
        mId = id;
        mNativeHandle = nativeTableHandle;
    }

    /**
     * Runs when the object is collected. This is the only place the native table handle is
     * released.
     */
    @Override protected void finalize() throws Throwable {
        // Destroy the native handle.
        nativeFree(mNativeHandle);
        super.finalize();
    }

    /**
     * The {@link DbxDatastore datastore} this table belongs to.
     */
    public DbxDatastore getDatastore() {
        return mDatastore;
    }

    /**
     * The unique ID of this table within its datastore.
     */
    public String getId() {
        return mId;
    }

    /**
     * Sets the rule used to resolve conflicting changes to a field.
     * @param fieldName the name of the field
     * @param rule the rule to apply
     */
    public void setResolutionRule(String fieldName, ResolutionRule rule) {
        // The rule needs its own null check because toNativeString is called on it. The field name
        // is validated by DbxFields.checkFieldName inside the call.
        if (rule == null) {
            throw new NullPointerException("Rule name can't be null.");
        }
        nativeSetSimplePattern(mNativeHandle,
                DbxFields.checkFieldName(fieldName),
                rule.toNativeString());
    }

    /**
     * Fetches a record by ID.
     *
     * If an existing record is found, a new {@link DbxRecord} object is created. If not, null is
     * returned. This method also throws an exception if {@code recordId} is
     * invalid (by calling {@link DbxRecord#checkId}).
     */
    public DbxRecord get(String recordId) throws DbxException {
        long recordHandle = nativeGet(mNativeHandle, DbxRecord.checkId(recordId));
        // A zero handle from native code means no record with this ID exists. It is not an error.
        if (recordHandle == 0) {
            return null;
        } else {
            return new DbxRecord(this, recordHandle);
        }
    }

    /**
     * Returns the record with the given ID, inserting a new empty record if none exists.
     *
     * This method also throws an exception if {@code recordId} is invalid
     * (by calling {@link DbxRecord#checkId}).
     */
    public DbxRecord getOrInsert(String recordId) throws DbxException {
        // Refuses a reserved table or record ID before anything reaches native code.
        checkBeforeWrite(recordId);
        return new DbxRecord(this, nativeGetOrInsertEmpty(mNativeHandle, DbxRecord.checkId(recordId)));
    }

    /**
     * Returns the record with the given ID, inserting a new record with the given fields
     * if none exists.
     *
     * @param recordId The ID of the record to get or insert.
     * @param fields The fields to insert.
     */
    public DbxRecord getOrInsert(String recordId, DbxFields fields) throws DbxException {
        return getOrInsert(recordId, fields.fieldMap());
    }

    /* package */ DbxRecord getOrInsert(String recordId, Map<String,DbxValue> fields) throws DbxException {
        // The table, the record ID and every field name are validated before any native values are
        // built. A refused write then has nothing to free.
        checkBeforeWrite(recordId, fields.keySet());

        // These are parallel arrays: fieldKeys[i] names the field whose native value is
        // fieldValues[i]. Both are sized from the map, so 3 entries give two arrays of length 3.
        long[] fieldValues = new long[fields.size()];
        String[] fieldKeys = new String[fields.size()];
        DbxRecord rv;

        // The native values are freed in finally, so they are released whether the conversion or
        // the native insert succeeds or throws.
        try {
            NativeValue.fillFieldMap(fieldKeys, fieldValues, fields);
            rv = new DbxRecord(
                    this, nativeGetOrInsert(mNativeHandle, DbxRecord.checkId(recordId), fieldKeys, fieldValues));
        } finally {
            NativeValue.freeNativeValues(fieldValues);
        }

        return rv;
    }

    /**
     * Inserts a new empty record with a distinct ID.
     */
    public DbxRecord insert() {
        checkBeforeWrite();
        return new DbxRecord(this, nativeInsertEmpty(mNativeHandle));
    }

    /**
     * Inserts a new record with a distinct ID and the given fields.
     *
     * @param fields The fields to insert.
     */
    public DbxRecord insert(DbxFields fields) {
        return insert(fields.fieldMap());
    }

    /* package */ DbxRecord insert(Map<String, DbxValue> fields) {
        // The ID is passed as null because insert picks a distinct ID itself. Only the table and
        // the field names are checked against the caller's input.
        checkBeforeWrite(null, fields.keySet());

        long[] fieldValues = new long[fields.size()];
        String[] fieldKeys = new String[fields.size()];
        DbxRecord rv;

        try {
            NativeValue.fillFieldMap(fieldKeys, fieldValues, fields);
            rv = new DbxRecord(this, nativeInsert(mNativeHandle, fieldKeys, fieldValues));
        } finally {
            NativeValue.freeNativeValues(fieldValues);
        }

        return rv;
    }

    /**
     * Queries all records in the table.
     */
    public QueryResult query() throws DbxException {
        // Each native handle gets its own DbxRecord, and the list keeps the order the handles came
        // back in.
        List<DbxRecord> out = new ArrayList<DbxRecord>();

        for (long recordHandle : nativeQueryAll(mNativeHandle)) {
            out.add(new DbxRecord(this, recordHandle));
        }

        return new QueryResult(out);
    }

    /**
     * Queries records matching the fields in the search parameter.
     * An empty set of fields matches all records.
     */
    public QueryResult query(DbxFields fields) throws DbxException {
        Map<String, DbxValue> rawFields = fields.fieldMap();
        // An empty field set goes to query(), which matches every record and builds no native
        // values.
        return rawFields.isEmpty() ? query()
                : query(rawFields);
    }

    /* package */ QueryResult query(Map<String, DbxValue> fields) throws DbxException {
        long[] fieldValues = new long[fields.size()];
        String[] fieldKeys = new String[fields.size()];
        List<DbxRecord> out = null;

        try {
            NativeValue.fillFieldMap(fieldKeys, fieldValues, fields);
            out = new ArrayList<DbxRecord>();

            for (long recordHandle : nativeQuery(mNativeHandle, fieldKeys, fieldValues)) {
                out.add(new DbxRecord(this, recordHandle));
            }
        } finally {
            NativeValue.freeNativeValues(fieldValues);
        }

        return new QueryResult(out);
    }

    /**
     * Checks whether {@code tableId} is a valid table ID.
     */
    public static boolean isValidId(String tableId) {
        // Null is rejected here before it reaches native code.
        if (tableId == null)
            throw new NullPointerException("ID can't be null.");
        return nativeIsValidId(tableId);
    }

    /* package */ static String checkId(String tableId) {
        // Returns its argument so callers can validate and use an ID in one expression.
        if (!isValidId(tableId)) {
            throwIllegalTableId(tableId);
        }

        return tableId;
    }

    /**
     * Returns true if the table ID is reserved (and you shouldn't write to it),
     * and false otherwise.
     */
    /* package */ static boolean isReservedId(String tableId) {
        // Any ID starting with ':' is reserved. Null counts as not reserved.
        return tableId != null && tableId.startsWith(":");
    }

    // Called before an operation that will mutate the table.
    /* package */ static void checkWriteId(String tableId) {
        // Only refuses reserved IDs. General validity is checked separately by checkId.
        if (isReservedId(tableId)) {
            throwIllegalTableId(tableId);
        }
    }

    /* package */ void checkBeforeWrite() {
        checkWriteId(mId);
    }

    /* package */ void checkBeforeWrite(String recordId) {
        checkBeforeWrite();
        DbxRecord.checkWriteId(recordId);
    }

    /* package */ void checkBeforeWrite(String recordId, Iterable<String> fieldNames) {
        checkBeforeWrite(recordId);
        DbxFields.checkWriteFieldNames(fieldNames);
    }

    /**
     * Checks if two table objects represent the same table.
     */
    @Override public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DbxTable)) return false;

        DbxTable ot = (DbxTable)other;

        // ID is assumed to be unique within a DbxDatastore
        return mDatastore.equals(ot.mDatastore) && mId.equals(ot.mId);
    }

    @Override public int hashCode() {
        // Uses the same two fields as equals, so equal tables hash equally.
        int v = 1;
        v = v * 31 + mDatastore.hashCode();
        v = v * 31 + mId.hashCode();
        return v;
    }

    @Override public String toString() {
        // Tolerant of closed table.
        return "<DbxTable: " + mId + ">";
    }

    /* package */ static void throwIllegalTableId(final String tableId) {
        throw new DbxRuntimeException.IllegalArgument("Illegal table ID '" + tableId + "'.");
    }

    private static native long nativeSetSimplePattern(long nativeTableHandle, String key,
                                                      String rule);

    private static native boolean nativeIsValidId(String recordId);

    private static native long nativeFree(long nativeTableHandle);

    private static native long nativeGet(long nativeTableHandle, String recordId) throws DbxException;

    private static native long nativeGetOrInsertEmpty(long nativeTableHandle, String recordId)
            throws DbxException;

    private static native long nativeInsertEmpty(long nativeTableHandle);

    private static native long[] nativeQuery(long nativeTableHandle, String[] fieldNames,
                                             long[] qValues) throws DbxException;

    private static native long[] nativeQueryAll(long nativeTableHandle) throws DbxException;

    private static native long nativeGetOrInsert(long nativeTableHandle, String recordId,
                                                 String[] fieldNames,
                                                 long[] fieldValues) throws DbxException;

    private static native long nativeInsert(long nativeTableHandle, String[] fieldNames,
                                            long[] fieldValues);

    static {
        // The native library must be loaded before any native method of this class can run.
        NativeLib.ensureLoaded();
    }
}
