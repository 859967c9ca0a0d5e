// Stand-in for the host platform's API: the column types of a DataSet.
package kd.bos.algo;

import kd.bos.standin.Values;

public enum DataType {
    StringType, LongType, IntegerType, BigDecimalType, DateType, BooleanType;

    /** The value as this type holds it; a value that cannot be converted is kept as it is. */
    public Object coerce(Object value) {
        if (value == null) {
            return null;
        }
        switch (this) {
            case StringType:
                return String.valueOf(value);
            case LongType:
                return Values.isNumeric(value) ? Values.toLong(value) : value;
            case IntegerType:
                return Values.isNumeric(value) ? Integer.valueOf(Values.toLong(value).intValue()) : value;
            case BigDecimalType:
                return Values.isNumeric(value) ? Values.toDecimal(value) : value;
            case DateType:
                Object date = Values.toDate(value);
                return date == null ? value : date;
            default:
                return Values.toBoolean(value);
        }
    }
}
