/*
 * Holds one typed field value: each instance records a non-null DbxFields.ValueType at
 * construction, and the static create overloads choose the concrete subclass for a Java type. The
 * conversion accessors in this base all throw a wrong-type error, so a subclass answers only the
 * conversions it overrides.
 */
package com.dropbox.sync.android;

import java.util.Date;
import java.util.List;

abstract class DbxValue implements Comparable<DbxValue> {
    public DbxFields.ValueType valueType() {
        return valueType;
    }

    final DbxFields.ValueType valueType;

    protected DbxValue(DbxFields.ValueType type) {
        if (type == null) {
            throw new NullPointerException("ValueType can't be null.");
        }
        valueType = type;
    }

    // -----------------------------------------------------------------------
    // Factories
    // -----------------------------------------------------------------------

    public static DbxValue create(boolean value) {
        // Booleans reuse the two shared constants instead of allocating, so every true value is
        // the same object.
        return value ? DbxBooleanValue.TRUE : DbxBooleanValue.FALSE;
    }

    public static DbxValue create(long value) {
        return new DbxLongValue(value);
    }

    public static DbxValue create(Date value) {
        // Dates are stored as epoch milliseconds from getTime(); a null Date fails here with
        // NullPointerException.
        return new DbxDateValue(value.getTime());
    }

    public static DbxValue create(double value) {
        return new DbxDoubleValue(value);
    }

    public static DbxValue create(String value) {
        return new DbxStringValue(value);
    }

    public static DbxValue create(byte[] value) {
        return new DbxBytesValue(value);
    }

    public static DbxValue create(List<DbxAtom> value) {
        return new DbxListValue(value);
    }

    // -----------------------------------------------------------------------
    // Accessors
    // -----------------------------------------------------------------------

    abstract long getNativeValue();

    public boolean asBoolean() {
        // The throw keyword lets the compiler accept the method without a return; the error names
        // the type that was requested, BOOLEAN here.
        throw DbxFields.throwWrongValueType(DbxFields.ValueType.BOOLEAN);
    }

    public long asLong() {
        throw DbxFields.throwWrongValueType(DbxFields.ValueType.LONG);
    }

    public Date asDate() {
        throw DbxFields.throwWrongValueType(DbxFields.ValueType.DATE);
    }

    public double asDouble() {
        throw DbxFields.throwWrongValueType(DbxFields.ValueType.DOUBLE);
    }

    public String asString() {
        throw DbxFields.throwWrongValueType(DbxFields.ValueType.STRING);
    }

    public byte[] asBytes() {
        throw DbxFields.throwWrongValueType(DbxFields.ValueType.BYTES);
    }

    public List<DbxAtom> asList() {
        throw DbxFields.throwWrongValueType(DbxFields.ValueType.LIST);
    }
}
