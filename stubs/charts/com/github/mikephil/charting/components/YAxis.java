package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's YAxis: the value axis on the left or right of a bar chart. The
 * app turns the right one off and sets the left one's granularity and grid lines (AxisBase).
 */
public class YAxis extends AxisBase {
}
