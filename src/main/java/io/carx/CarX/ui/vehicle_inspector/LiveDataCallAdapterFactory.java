/*
 * Declares an empty package-private class with no fields or methods.
 */
package io.carx.CarX.ui.vehicle_inspector;

class LiveDataCallAdapterFactory {
}
