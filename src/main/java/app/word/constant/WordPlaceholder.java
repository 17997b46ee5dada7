/*
 * Declares no fields or methods, so it holds no state.
 */
package app.word.constant;

public class WordPlaceholder {
}
