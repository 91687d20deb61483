/*
 * Stand-in for China Mobile's music SDK, which can't be had here (see README.md).
 */
package com.cmsc.cmmusic.common.data;

public class ChartInfo {
	private final String chartCode;
	private final String chartName;

	public ChartInfo(String chartCode, String chartName) {
		this.chartCode = chartCode;
		this.chartName = chartName;
	}

	public String getChartCode() {
		return chartCode;
	}

	public String getChartName() {
		return chartName;
	}
}
