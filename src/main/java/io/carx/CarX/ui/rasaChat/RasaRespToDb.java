/*
 * Declares an empty class with no fields or methods.
 */
package io.carx.CarX.ui.rasaChat;

public class RasaRespToDb {

}
