package io.carx.CarX.ui.dashboard;

/**
 * One dashboard card. The dashboard keeps a list of them; no card content is read.
 */
public class Model_cards {
}
