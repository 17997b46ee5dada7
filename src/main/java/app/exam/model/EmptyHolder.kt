/*
 * Declares an empty class with no properties, methods or constructor parameters.
 */
package app.exam.model

class EmptyHolder
