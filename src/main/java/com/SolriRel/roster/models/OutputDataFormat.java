/*
 * Carries the chosen output settings: calendar format, layout, output format, a paper size name
 * and an iText Rectangle for the page.
 */
package com.SolriRel.roster.models;

import com.itextpdf.text.Rectangle;

	public class OutputDataFormat{
		private String calendarFormat;
		private Rectangle paperFormat;
		private String outputFormatLayout;
		private String paperSize;
		private String outputFormat;
		
		public String getCalendarFormat() {
			return calendarFormat;
		}
		public void setCalendarFormat(String calendarFormat) {
			this.calendarFormat = calendarFormat;
		}
		public Rectangle getPaperFormat() {
			return paperFormat;
		}
		/**
		 * paperFormat and paperSize are independent; setting one never updates the other, so
		 * callers must keep them consistent.
		 */
		public void setPaperFormat(Rectangle paperSize) {
			this.paperFormat = paperSize;
		}
		public String getOutputFormatLayout() {
			return outputFormatLayout;
		}
		/**
		 * Writes outputFormatLayout, the field read by getOutputFormatLayout.
		 */
		public void setOutputLayout(String outputFormatLayout) {
			this.outputFormatLayout = outputFormatLayout;
		}
		public String getPaperSize() {
			return paperSize;
		}
		public void setPaperSize(String paperSize) {
			this.paperSize = paperSize;
		}
		public String getOutputFormat() {
			return outputFormat;
		}
		public void setOutputFormat(String outputFormat) {
			this.outputFormat = outputFormat;
		}
	}
