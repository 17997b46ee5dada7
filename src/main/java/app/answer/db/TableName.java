/*
 * One-method contract for types that supply a string through value().
 */
package app.answer.db;

public interface TableName {
    String value();
}
