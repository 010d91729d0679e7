package com.SolriRel.roster.tasks;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.webkit.WebView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.adapters.MyExpandableListAdapter;
import com.SolriRel.roster.common.constants.Constants;
import com.SolriRel.roster.common.constants.DateFormat;
import com.SolriRel.roster.common.constants.DutyType;
import com.SolriRel.roster.common.utils.DateUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.db.EventsDataAccess;
import com.SolriRel.roster.models.Event;
import com.SolriRel.roster.util.Utils;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.Toast;

/**
 * Makes the PDF of one month's duties, either as a "list" (a table of the duties day by day) or
 * as a "fridge" calendar (the month's grid with the duties in the day cells), then previews or
 * mails it. It also mails or prints a saved roster HTML page.
 */
public class PrintEmail {
	private static final String TAG = "PrintEmail";
	private static final String LAYOUT_FRIDGE = "fridge";
	// under the external files folder, beside "/html"
	private static final String DIR_PDF = "/pdf";
	// SplashTask copies the bundled font there; it has the accents Helvetica lacks
	private static final String FONT_FILE = "arial.ttf";
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
	private static final BaseColor WEEKEND_COLOR = new BaseColor(235, 235, 235);
	private static final BaseColor HEADER_COLOR = new BaseColor(210, 210, 210);

	private Activity mActivity;
	/** The PDF made by createFile. It stays null when none could be made. */
	private File mPdfFile;
	private boolean mIsBaseTimeMode;
	private SimpleDateFormat mTimeFormat;
	private BaseFont mBaseFont;
	private Font mFont;
	private Font mFontBold;

	public PrintEmail(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Writes the PDF of month (1 to 12) of year to pdf/roster_yyyyMM.pdf under the external files
	 * folder. layout "fridge" gives the calendar, any other value the list. It reads the database
	 * and writes the file, so it runs off the UI thread. When it fails, no file is kept and
	 * previewPdf and emailRoster report the error.
	 */
	public void createFile(String layout, int month, int year) {
		mPdfFile = null;
		String monthKey = String.format(Locale.ENGLISH, "%04d%02d", year, month);
		boolean isFridge = LAYOUT_FRIDGE.equals(layout);
		File folder = new File(mActivity.getExternalFilesDir(null) + DIR_PDF);
		File file = new File(folder, "roster_" + monthKey + ".pdf");
		OutputStream out = null;
		try {
			mIsBaseTimeMode = isBaseTimeMode();
			// The shared formats are also used on the UI thread, so this thread keeps its own.
			mTimeFormat = (SimpleDateFormat) DateFormat.TIME_FORMAT.clone();
			mTimeFormat.setTimeZone(UTC);

			// The calendar also shows the flight duty periods (type 7), the list leaves them out.
			EventsDataAccess eventsDataAccess = new EventsDataAccess(mActivity);
			ArrayList<Event> events;
			if (isFridge) {
				events = eventsDataAccess.getEventsMonth(monthKey, mIsBaseTimeMode);
			} else {
				events = eventsDataAccess.getEventsMonthForExportListPDF(monthKey, mIsBaseTimeMode);
			}
			eventsDataAccess.close();

			folder.mkdirs();
			out = new FileOutputStream(file);
			Document document = new Document(isFridge ? PageSize.A4.rotate() : PageSize.A4,
					20, 20, 20, 20);
			PdfWriter.getInstance(document, out);
			document.open();
			loadFonts();

			Paragraph title = new Paragraph(getMonthTitle(monthKey), new Font(mBaseFont, 16, Font.BOLD));
			title.setAlignment(Element.ALIGN_CENTER);
			title.setSpacingAfter(8);
			document.add(title);
			if (isFridge) {
				addFridge(document, events, month, year);
			} else {
				addList(document, events);
			}
			// e.g. "All time are UTC"
			Paragraph footer = new Paragraph(Constants.PRINT_PDF_TIMESTAMP + " " + getTimeModeTitle(),
					new Font(mBaseFont, 8, Font.ITALIC));
			footer.setSpacingBefore(6);
			document.add(footer);
			// closes the stream too
			document.close();
			mPdfFile = file;
		} catch (Exception e) {
			// iText also throws unchecked ExceptionConverter; no half-written file is kept
			Log.e(TAG, "cannot create " + file, e);
			IOUtils.closeQuietly(out);
			file.delete();
		}
	}

	/**
	 * Opens the PDF in a PDF reader the user picks.
	 */
	public void previewPdf() {
		if (mPdfFile == null) {
			Toast.makeText(mActivity, R.string.error, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent target = new Intent(Intent.ACTION_VIEW);
		target.setDataAndType(Uri.fromFile(mPdfFile), "application/pdf");
		target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		if (target.resolveActivity(mActivity.getPackageManager()) != null) {
			mActivity.startActivity(Intent.createChooser(target,
					mActivity.getString(R.string.chooser_pdf_client)));
		} else {
			Toast.makeText(mActivity, R.string.no_pdf_reader_application, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Mails the PDF, its subject naming the month (yyyyMM), to the roster address of the settings
	 * when one is set.
	 */
	public void emailRoster(String month) {
		if (mPdfFile == null) {
			Toast.makeText(mActivity, R.string.error, Toast.LENGTH_SHORT).show();
			return;
		}
		sendMail(Constants.EMAIL_ROSTER_SUBJECT + getMonthTitle(month), mPdfFile);
	}

	/**
	 * Mails a saved roster HTML page, its subject naming the file.
	 */
	public void printEmailHtml(File html) {
		String name = html.getName();
		int dot = name.lastIndexOf('.');
		sendMail(Constants.EMAIL_ROSTER_SUBJECT + (dot > 0 ? name.substring(0, dot) : name), html);
	}

	/**
	 * Prints the page the WebView shows through the platform's print service, the job named after
	 * the file. Before Android 4.4 there is no print service: the file is handed to an app that
	 * can take it.
	 */
	@SuppressWarnings("deprecation")
	public void printHtml(WebView webView, File html) {
		String jobName = html.getName();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/html");
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(html));
			mActivity.startActivity(Intent.createChooser(share, mActivity.getString(R.string.print_html)));
			return;
		}
		PrintManager printManager = (PrintManager) mActivity.getSystemService(Context.PRINT_SERVICE);
		PrintDocumentAdapter adapter;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			adapter = webView.createPrintDocumentAdapter(jobName);
		} else {
			adapter = webView.createPrintDocumentAdapter();
		}
		printManager.print(jobName, adapter, new PrintAttributes.Builder().build());
	}

	private void sendMail(String subject, File attachment) {
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("message/rfc822");
		// The address set under Settings > Other, when it is a valid one
		String receiver = StorageUtils.getStringFromSharedPref(mActivity,
				mActivity.getString(R.string.setting_other_tag_email_roster), "");
		if (Utils.EMAIL_ADDRESS_PATTERN.matcher(receiver).matches()) {
			email.putExtra(Intent.EXTRA_EMAIL, new String[] { receiver });
		}
		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		email.putExtra(Intent.EXTRA_TEXT, Constants.EMAIL_ROSTER_BODY);
		email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
		if (email.resolveActivity(mActivity.getPackageManager()) != null) {
			mActivity.startActivity(email);
		} else {
			Toast.makeText(mActivity, R.string.chooser_email_client, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same test as the list and month views: only the second value of pref_display_hours_in_values
	 * is base time.
	 */
	private boolean isBaseTimeMode() {
		String saveRosterIn = StorageUtils.getStringFromSharedPref(mActivity, "pref_display_hours_in", "0");
		String[] arrSaveRosterIn = mActivity.getResources().getStringArray(R.array.pref_display_hours_in_values);
		return saveRosterIn.equals(arrSaveRosterIn[1]);
	}

	private String getTimeModeTitle() {
		Resources resources = mActivity.getResources();
		String[] titles = resources.getStringArray(R.array.pref_display_hours_in_titles);
		return titles[mIsBaseTimeMode ? 1 : 0];
	}

	/** "March 2016" for "201603"; the key itself when it does not parse. */
	private String getMonthTitle(String monthKey) {
		SimpleDateFormat keyFormat = (SimpleDateFormat) DateFormat.VIEW_MONTH_FORMAT.clone();
		SimpleDateFormat titleFormat = (SimpleDateFormat) DateFormat.LIST_VIEW_TITLE_FORMAT.clone();
		try {
			return titleFormat.format(keyFormat.parse(monthKey));
		} catch (ParseException e) {
			return monthKey;
		}
	}

	private void loadFonts() throws DocumentException, IOException {
		File ttf = new File(mActivity.getExternalFilesDir(null), FONT_FILE);
		if (ttf.exists()) {
			mBaseFont = BaseFont.createFont(ttf.getAbsolutePath(), BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
		} else {
			mBaseFont = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, BaseFont.NOT_EMBEDDED);
		}
		mFont = new Font(mBaseFont, 9);
		mFontBold = new Font(mBaseFont, 9, Font.BOLD);
	}

	/**
	 * One row a duty: date (on the first duty of the day), duty, details, start and end. Weekend
	 * days are shaded.
	 */
	private void addList(Document document, ArrayList<Event> events) throws DocumentException {
		PdfPTable table = new PdfPTable(new float[] { 2f, 2f, 5f, 1.2f, 1.2f });
		table.setWidthPercentage(100);
		table.setHeaderRows(1);
		int[] headers = { R.string.activity_event_info_date, R.string.activity_event_info_duty_designator,
				R.string.activity_event_info_info, R.string.activity_event_info_from,
				R.string.activity_event_info_until };
		for (int header : headers) {
			table.addCell(newCell(mActivity.getString(header), mFontBold, HEADER_COLOR));
		}
		if (events.isEmpty()) {
			PdfPCell empty = newCell(mActivity.getString(R.string.fragment_list_view_no_data), mFont, null);
			empty.setColspan(headers.length);
			table.addCell(empty);
		}

		SimpleDateFormat dayFormat = (SimpleDateFormat) DateFormat.WEEK_VIEW_WEEKDAY_FORMAT.clone();
		dayFormat.setTimeZone(UTC);
		Calendar day = Calendar.getInstance(UTC);
		String lastDay = null;
		for (Event event : events) {
			day.setTime(DateUtils.convertDbDateTimeToDate(getStart(event)));
			String dayText = dayFormat.format(day.getTime());
			BaseColor background = isWeekend(day.get(Calendar.DAY_OF_WEEK)) ? WEEKEND_COLOR : null;
			String[] duty = describe(event);

			table.addCell(newCell(dayText.equals(lastDay) ? "" : dayText, mFontBold, background));
			table.addCell(newCell(duty[0], new Font(mBaseFont, 9, Font.BOLD, getDutyColor(event)), background));
			table.addCell(newCell(duty[1], mFont, background));
			table.addCell(newCell(duty[2], mFont, background));
			table.addCell(newCell(duty[3], mFont, background));
			lastDay = dayText;
		}
		document.add(table);
	}

	/**
	 * The month's weeks, starting on the first weekday of the settings, each day cell holding the
	 * day's duties. The cells share the page's height.
	 */
	private void addFridge(Document document, ArrayList<Event> events, int month, int year)
			throws DocumentException {
		Calendar day = Calendar.getInstance(UTC);
		day.clear();
		day.set(year, month - 1, 1);
		int daysInMonth = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Same preference as the month view: any value other than "true" starts on Sunday.
		int firstWeekday = Boolean.valueOf(StorageUtils.getStringFromSharedPref(mActivity,
				"pref_first_weekday_new", "true")) ? Calendar.MONDAY : Calendar.SUNDAY;
		int leadingDays = (day.get(Calendar.DAY_OF_WEEK) - firstWeekday + 7) % 7;
		int weeks = (leadingDays + daysInMonth + 6) / 7;

		// The duties of each day of the month, by their start day in the display time
		ArrayList<ArrayList<Event>> dutiesByDay = new ArrayList<ArrayList<Event>>();
		for (int i = 0; i <= daysInMonth; i++) {
			dutiesByDay.add(new ArrayList<Event>());
		}
		Calendar start = Calendar.getInstance(UTC);
		for (Event event : events) {
			start.setTime(DateUtils.convertDbDateTimeToDate(getStart(event)));
			if (start.get(Calendar.YEAR) == year && start.get(Calendar.MONTH) == month - 1) {
				dutiesByDay.get(start.get(Calendar.DAY_OF_MONTH)).add(event);
			}
		}

		PdfPTable table = new PdfPTable(7);
		table.setWidthPercentage(100);
		table.setHeaderRows(1);
		String[] weekdayNames = new DateFormatSymbols().getShortWeekdays();
		for (int i = 0; i < 7; i++) {
			// Calendar weekdays run from SUNDAY (1) to SATURDAY (7)
			PdfPCell header = newCell(weekdayNames[(firstWeekday - 1 + i) % 7 + 1], mFontBold, HEADER_COLOR);
			header.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(header);
		}
		// room left under the title, the weekday row and the footer
		float cellHeight = (document.getPageSize().getHeight() - document.topMargin()
				- document.bottomMargin() - 90) / weeks;
		Font dayFont = new Font(mBaseFont, 10, Font.BOLD);
		for (int i = 0; i < weeks * 7; i++) {
			int dayOfMonth = i - leadingDays + 1;
			int weekday = (firstWeekday - 1 + i) % 7 + 1;
			PdfPCell cell = new PdfPCell();
			cell.setMinimumHeight(cellHeight);
			if (isWeekend(weekday)) {
				cell.setBackgroundColor(WEEKEND_COLOR);
			}
			if (dayOfMonth >= 1 && dayOfMonth <= daysInMonth) {
				cell.addElement(new Paragraph(String.valueOf(dayOfMonth), dayFont));
				for (Event event : dutiesByDay.get(dayOfMonth)) {
					Paragraph line = new Paragraph(getDutyLine(event),
							new Font(mBaseFont, 7, Font.NORMAL, getDutyColor(event)));
					line.setLeading(8);
					cell.addElement(line);
				}
			}
			table.addCell(cell);
		}
		document.add(table);
	}

	/**
	 * The duty as the list view shows it: {duty, details, start, end}. All-day duties and hotels
	 * have no times.
	 */
	private String[] describe(Event event) {
		String type = nonNull(event.getType());
		String description = nonNull(event.getEventDescription());
		switch (event.getDutyType()) {
			case DutyType.FLIGHT: // flight: the description is "number:title"
				int colon = description.indexOf(':');
				if (colon < 0) {
					return withTimes(event, "", description.trim());
				}
				return withTimes(event, description.substring(0, colon).trim(),
						description.substring(colon + 1).trim());
			case DutyType.SIMULATOR: // simulator
				return withTimes(event, type, nonNull(event.getDeparture()) + " - "
						+ nonNull(event.getDestination()));
			case DutyType.OTHER: // other
			case DutyType.FDP: // flight duty period
				return withTimes(event, type, description);
			default: // all day event, all day off, hotel
				return new String[] { type, description, "", "" };
		}
	}

	/** One line of a calendar cell, e.g. "AB123 XXX-YYY 08:00-10:30" or "S/in 07:00 S/out 15:00". */
	private String getDutyLine(Event event) {
		String[] duty = describe(event);
		if (event.getDutyType() == DutyType.FDP) {
			return MyExpandableListAdapter.SIGNIN + duty[2] + " " + MyExpandableListAdapter.SIGNOUT + duty[3];
		}
		StringBuilder line = new StringBuilder(duty[0]);
		if (duty[1].length() > 0) {
			line.append(line.length() > 0 ? " " : "").append(duty[1]);
		}
		if (duty[2].length() > 0) {
			line.append(" ").append(duty[2]).append("-").append(duty[3]);
		}
		return line.toString();
	}

	private String[] withTimes(Event event, String duty, String details) {
		String start = mTimeFormat.format(DateUtils.convertDbDateTimeToDate(getStart(event)));
		String end = mTimeFormat.format(DateUtils.convertDbDateTimeToDate(
				mIsBaseTimeMode ? event.getEndBase() : event.getEndUTC()));
		return new String[] { duty, details, start, end };
	}

	private int getStart(Event event) {
		return mIsBaseTimeMode ? event.getStartBase() : event.getStartUTC();
	}

	/** The list view's colour of the duty type, black for an unknown type. */
	private BaseColor getDutyColor(Event event) {
		int color;
		switch (event.getDutyType()) {
			case DutyType.FLIGHT:
				color = R.color.list_item_duty_flight;
				break;
			case DutyType.SIMULATOR:
				color = R.color.list_item_duty_simulator;
				break;
			case DutyType.OTHER:
				color = R.color.list_item_duty_other;
				break;
			case DutyType.ALL_DAY_EVENT:
				color = R.color.list_item_duty_all_day_event;
				break;
			case DutyType.ALL_DAY_OFF:
				color = R.color.list_item_duty_all_day_off;
				break;
			case DutyType.HOTEL:
				color = R.color.list_item_duty_hotel;
				break;
			case DutyType.FDP:
				color = R.color.list_item_duty_fdp;
				break;
			default:
				return BaseColor.BLACK;
		}
		return new BaseColor(mActivity.getResources().getColor(color));
	}

	private PdfPCell newCell(String text, Font font, BaseColor background) {
		PdfPCell cell = new PdfPCell(new Phrase(text, font));
		cell.setPadding(3);
		if (background != null) {
			cell.setBackgroundColor(background);
		}
		return cell;
	}

	private static boolean isWeekend(int weekday) {
		return weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY;
	}

	private static String nonNull(String text) {
		return text == null ? "" : text;
	}
}
