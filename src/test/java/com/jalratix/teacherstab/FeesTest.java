/*
 * Covers the fee workflow through its screens: raising bills for a section, listing invoices by
 * class, section, month and status, and recording a receipt. It also covers the report and receipt
 * pages loaded into a web view, and a student's own fee list. Tests often run several screens in
 * sequence and switch accounts with relogin, so later assertions depend on what earlier steps
 * saved on the server. column and items turn a list column or spinner entries into strings so
 * whole sequences can be compared with asList. invoices applies the four filters in a fixed order.
 */
package com.jalratix.teacherstab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fee bills, the fee report, receipts, the daily and periodic receipt pages and a student's fees. */
public class FeesTest extends AppTestBase {

    /**
     * Collects the text of the given view from every row, top to bottom. An empty list gives an
     * empty result.
     */
    private static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(rowText(list, i, id));
        }
        return texts;
    }

    /**
     * Each item is cast to String, so this suits only spinners backed by strings. The result
     * includes any placeholder entry such as Select Section.
     */
    private static List<String> items(Activity screen, int spinner) {
        Spinner view = screen.findViewById(spinner);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < view.getCount(); i++) {
            texts.add((String) view.getItemAtPosition(i));
        }
        return texts;
    }

    /** The page a WebView of the screen was told to load, as the stand-in serves it. */
    private static String page(Activity screen, String path) throws Exception {
        String url = loadedUrl(screen);
        // The prefix check ties the page to the expected script before it is fetched, keeping the
        // query string as the screen built it.
        assertTrue(url, url.startsWith(SERVER + path + "?"));
        return fetch(url);
    }

    private static FeeReceiptListActivity invoices(FeeReceiptListActivity screen, String month, String status) {
        // Class comes first because choosing a class rebuilds the section list and empties the
        // rows shown, as anotherClassShowsOnlyItsSectionsAndClearsTheListShown checks.
        pick(screen, R.id.classspinner, "I");
        pick(screen, R.id.sectionspinner, "A");
        pick(screen, R.id.monthspinner, month);
        pick(screen, R.id.statusspinner, status);
        return screen;
    }

    @Test
    public void billsRaisedForASectionBecomeUnpaidInvoicesAndTheStudentsFees() {
        // Account 9000000003 is a clerk.
        MainActivity home = login("9000000003", "clerk123", MainActivity.class);
        FeeBillsActivity bills = openFromDrawer(home, R.id.nav_feebill, FeeBillsActivity.class);
        // The amount is entered before the class and section are chosen, and each listed student
        // then starts at 1200.
        type(bills, R.id.editfeeamount, "1200");
        pick(bills, R.id.classspinner, "II");
        pick(bills, R.id.sectionspinner, "A");
        pick(bills, R.id.monthspinner, "JAN");
        // The year is taken by spinner position 2 rather than by text, so the test does not depend
        // on which years are listed.
        pick(bills, R.id.yearspinner, (String) ((Spinner) bills.findViewById(R.id.yearspinner)).getItemAtPosition(2));
        ListView students = list(bills);
        assertEquals(asList("Sara Thomas", "Vivaan Mehta"), column(students, R.id.txtname));
        // Tapping a row opens a dialog, titled with the student's name, to override that one bill.
        tapRow(students, 1);
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Fee For Vivaan Mehta", shadowOf(box).getTitle().toString());
        ((EditText) box.findViewById(R.id.editamount)).setText("1300");
        click(box.getButton(DialogInterface.BUTTON_POSITIVE));
        // Only row 1 changed, giving 1200 and 1300.
        assertEquals(asList("1200", "1300"), column(students, R.id.txtfeeamount));
        click(bills.findViewById(R.id.fab));
        assertEquals("Fee bills saved for 2 students", waitForMessage());

        home = up(bills, MainActivity.class);
        FeeReceiptListActivity list = openFromDrawer(home, R.id.nav_feereceiptlist, FeeReceiptListActivity.class);
        // No section is picked, yet both class II A students appear with their amounts. This shows
        // the saved bills arrive as unpaid invoices.
        pick(list, R.id.classspinner, "II");
        pick(list, R.id.monthspinner, "JAN");
        pick(list, R.id.statusspinner, "UNPAID");
        ListView rows = list.findViewById(R.id.listview);
        assertEquals(asList("Sara Thomas", "Vivaan Mehta"), column(rows, R.id.txtname));
        assertEquals(asList("1200", "1300"), column(rows, R.id.txtfeeamount));

        // Student 1007 sees only one bill, 1300, still UNPAID.
        MainStudentActivity student = relogin("1007", "stud1007", MainStudentActivity.class);
        ListView fees = list(openFromDrawer(student, R.id.nav_payment, StudentFeeListActivity.class));
        assertEquals(asList("1300"), column(fees, R.id.txtfeeamount));
        assertEquals(asList("UNPAID"), column(fees, R.id.txtfeestatus));
    }

    @Test
    public void feeBoxRefusesAnAmountThatIsNotANumber() {
        FeeBillsActivity bills = openFromDrawer(login("9000000003", "clerk123", MainActivity.class),
                R.id.nav_feebill, FeeBillsActivity.class);
        type(bills, R.id.editfeeamount, "1200");
        pick(bills, R.id.classspinner, "II");
        pick(bills, R.id.sectionspinner, "A");
        ListView students = list(bills);
        tapRow(students, 0);
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        EditText amount = box.findViewById(R.id.editamount);
        // A lone dot is not a number, so the error appears as soon as the text is set, before OK
        // is pressed.
        amount.setText(".");
        assertEquals("Please Enter Fee Amount", amount.getError().toString());
        click(box.getButton(DialogInterface.BUTTON_POSITIVE));
        // Pressing OK refuses the value with a message, and both rows keep 1200.
        assertEquals("Please Enter Fee Amount", waitForMessage());
        assertEquals(asList("1200", "1200"), column(students, R.id.txtfeeamount));
    }

    @Test
    public void anotherClassShowsOnlyItsSectionsAndClearsTheListShown() {
        MainActivity home = login("9000000001", "admin123", MainActivity.class);
        FeeBillsActivity bills = openFromDrawer(home, R.id.nav_feebill, FeeBillsActivity.class);
        pick(bills, R.id.classspinner, "I");
        pick(bills, R.id.sectionspinner, "A");
        assertEquals(3, list(bills).getCount());
        pick(bills, R.id.classspinner, "II");
        // The bill screen's section spinner has no All Sections entry, unlike the invoice list and
        // the report below.
        assertEquals(asList("Select Section", "A", "B"), items(bills, R.id.sectionspinner));
        // Changing class clears the rows until a section is picked again.
        assertEquals(0, list(bills).getCount());

        home = up(bills, MainActivity.class);
        FeeReceiptListActivity invoices = invoices(
                openFromDrawer(home, R.id.nav_feereceiptlist, FeeReceiptListActivity.class), "DEC", "UNPAID");
        assertEquals(2, list(invoices).getCount());
        pick(invoices, R.id.classspinner, "II");
        assertEquals(asList("Select Section", "All Sections", "A", "B"), items(invoices, R.id.sectionspinner));
        assertEquals(0, list(invoices).getCount());

        home = up(invoices, MainActivity.class);
        FeeBillListActivity report = openFromDrawer(home, R.id.nav_feebillall, FeeBillListActivity.class);
        pick(report, R.id.classspinner, "I");
        pick(report, R.id.classspinner, "II");
        assertEquals(asList("Select Section", "All Sections", "A", "B"), items(report, R.id.sectionspinner));
    }

    @Test
    public void deactivatedOrLoggedOutAccountClosesTheFeeScreens() {
        // Seven fee screens are checked with no session, then again after the admin logs in.
        assertClosesLoggedOut(FeeBillsActivity.class, FeeBillListActivity.class, FeeReceiptListActivity.class,
                FeeReceiptActivity.class, DailyFeeReceiptActivity.class, PeriodicFeeReceiptActivity.class,
                StudentFeeListActivity.class);
        login("9000000001", "admin123", MainActivity.class);
        assertClosesLoggedOut(FeeBillsActivity.class, FeeBillListActivity.class, FeeReceiptListActivity.class,
                FeeReceiptActivity.class, DailyFeeReceiptActivity.class, PeriodicFeeReceiptActivity.class,
                StudentFeeListActivity.class);
    }

    @Test
    public void feeBillsListTheChosenSessionsClasses() {
        MainActivity home = login("9000000003", "clerk123", MainActivity.class);
        // The session menu opens the session picker, where radio button 1 chooses 2025-26.
        shadowOf(home).clickMenuItem(R.id.menu_sessionlist);
        AcademicSessionActivity sessions = follow(home, AcademicSessionActivity.class);
        ((RadioGroup) sessions.findViewById(R.id.radiogroup)).getChildAt(1).performClick();
        assertEquals("Selected Academic Session : 2025-26", waitForMessage());
        // the older session has no classes yet
        FeeBillsActivity bills = openFromDrawer(up(sessions, MainActivity.class), R.id.nav_feebill, FeeBillsActivity.class);
        // That session has no classes, so the spinner holds only its placeholder.
        assertEquals(asList("Select Class"), items(bills, R.id.classspinner));
    }

    @Test
    public void billsWithoutAMonthAreRefused() {
        FeeBillsActivity bills = openFromDrawer(login("9000000003", "clerk123", MainActivity.class),
                R.id.nav_feebill, FeeBillsActivity.class);
        type(bills, R.id.editfeeamount, "1200");
        // Amount, class and section are set but no month, so the save is refused with a message.
        pick(bills, R.id.classspinner, "III");
        pick(bills, R.id.sectionspinner, "A");
        click(bills.findViewById(R.id.fab));
        assertEquals("Please select the fee month and year", waitForMessage());
    }

    @Test
    public void feeReportShowsTheChosenInvoices() throws Exception {
        MainActivity home = login("9000000001", "admin123", MainActivity.class);
        FeeBillListActivity report = openFromDrawer(home, R.id.nav_feebillall, FeeBillListActivity.class);
        pick(report, R.id.classspinner, "I");
        pick(report, R.id.sectionspinner, "A");
        pick(report, R.id.monthspinner, "All Months");
        pick(report, R.id.statusspinner, "UNPAID");
        String page = page(report, "/android/view_fee.php");
        assertTrue(page, page.contains("<td>F-2</td>") && page.contains("<td>F-3</td>"));
        assertFalse("paid", page.contains("<td>F-1</td>"));
        // F-2 and F-3 are unpaid at 1500 each, giving billed 3000, received 0, due 3000. F-1 is
        // paid and left out.
        assertTrue(page, page.contains("Billed 3000, received 0, due 3000."));
    }

    @Test
    public void feeReportWithFiltersLeftUnchosenShowsEveryInvoice() throws Exception {
        FeeBillListActivity report = openFromDrawer(login("9000000001", "admin123", MainActivity.class),
                R.id.nav_feebillall, FeeBillListActivity.class);
        // Only the status is chosen, so every other filter keeps its All value in the URL.
        pick(report, R.id.statusspinner, "ALL");
        String url = loadedUrl(report);
        assertTrue(url, url.contains("classtitle=All Classes&sectiontitle=All Sections&feemonth=All Months&feeyear=All Years&"));
        String page = page(report, "/android/view_fee.php");
        assertTrue(page, page.contains("<td>F-1</td>") && page.contains("<td>F-2</td>") && page.contains("<td>F-3</td>"));
        // Three invoices of 1500 give billed 4500. F-1 is paid, so received is 1500 and due is
        // 4500 minus 1500, which is 3000.
        assertTrue(page, page.contains("Billed 4500, received 1500, due 3000."));
    }

    @Test
    public void receiptMarksTheInvoicePaidAndCarriesTheNextNumber() {
        MainActivity home = login("9000000003", "clerk123", MainActivity.class);
        FeeReceiptListActivity list = invoices(
                openFromDrawer(home, R.id.nav_feereceiptlist, FeeReceiptListActivity.class), "DEC", "UNPAID");
        ListView rows = list.findViewById(R.id.listview);
        // The DEC invoices for class I A are both unpaid.
        assertEquals(asList("F-2", "F-3"), column(rows, R.id.txtrecno));
        assertEquals(asList("UNPAID", "UNPAID"), column(rows, R.id.txtstatus));
        // Row 1, F-3, opens a receipt form for Diya Patel with the invoice amount 1500 filled in.
        tapRow(rows, 1);
        FeeReceiptActivity receipt = follow(list, FeeReceiptActivity.class);
        assertTrue(text(receipt, R.id.txtstudentinfo).contains("Student Name:Diya Patel"));
        assertEquals("1500", text(receipt, R.id.editreceiptamount));
        // The prefilled receipt date is kept to compare with later screens.
        String date = text(receipt, R.id.editreceiptdate);

        int dialogs = ShadowDialog.getShownDialogs().size();
        // An empty receipt number is flagged in the form and no dialog opens, so nothing is sent.
        click(receipt.findViewById(R.id.fabsend));
        assertEquals("Please Enter Fee Receipt Number", ((EditText) receipt.findViewById(R.id.editreceiptno)).getError().toString());
        assertEquals("nothing sent", dialogs, ShadowDialog.getShownDialogs().size());
        type(receipt, R.id.editreceiptno, "500");
        click(receipt.findViewById(R.id.fabsend));
        assertEquals("Fee receipt saved", waitForMessage());

        // Reopened with status ALL, F-3 now shows PAID with receipt number 500, while F-2 stays
        // unpaid.
        FeeReceiptListActivity again = invoices(up(receipt, FeeReceiptListActivity.class), "DEC", "ALL");
        rows = list(again);
        assertEquals(asList("UNPAID", "PAID"), column(rows, R.id.txtstatus));
        assertEquals(asList("", "500"), column(rows, R.id.txttransid));
        // Tapping a paid row shows its receipt number and date instead of opening a form.
        tapRow(rows, 1);
        assertEquals("Fee Receipt No:500\nFee receipt Date :" + date, waitForMessage());
        tapRow(rows, 0);
        FeeReceiptActivity next = follow(again, FeeReceiptActivity.class);
        // The next receipt form offers 501, one past the last number saved, along with the same
        // date.
        assertEquals("501", text(next, R.id.editreceiptno));
        assertEquals(date, text(next, R.id.editreceiptdate));

        MainStudentActivity student = relogin("1002", "stud1002", MainStudentActivity.class);
        ListView fees = list(openFromDrawer(student, R.id.nav_payment, StudentFeeListActivity.class));
        assertEquals(asList("PAID"), column(fees, R.id.txtfeestatus));
        assertEquals(asList("500"), column(fees, R.id.txtfeetrid));
        // The student's list shows dates with slashes, so 10-12-2026 appears as 10/12/2026.
        assertEquals(asList(date.replace('-', '/')), column(fees, R.id.txtfeetrdate));
    }

    @Test
    public void searchWithOtherFiltersLeftUnchosenFindsTheStudentsInvoices() {
        FeeReceiptListActivity list = openFromDrawer(login("9000000001", "admin123", MainActivity.class),
                R.id.nav_feereceiptlist, FeeReceiptListActivity.class);
        // Search text with only the status chosen finds both of Aarav's invoices.
        type(list, R.id.editsearch, "Aarav");
        pick(list, R.id.statusspinner, "ALL");
        ListView rows = list.findViewById(R.id.listview);
        assertEquals(asList("F-1", "F-2"), column(rows, R.id.txtrecno));
        assertEquals(asList("PAID", "UNPAID"), column(rows, R.id.txtstatus));
        tapRow(rows, 0);
        // Row 0 is paid, so the tap shows receipt 101 dated 10-11-2026.
        assertEquals("Fee Receipt No:101\nFee receipt Date :10-11-2026", waitForMessage());
    }

    @Test
    public void dailyReceiptsPageShowsThatDaysReceiptsAndTotal() throws Exception {
        DailyFeeReceiptActivity daily = openFromDrawer(login("9000000001", "admin123", MainActivity.class),
                R.id.nav_dailyfeereceipt, DailyFeeReceiptActivity.class);
        // The month is passed as printed, so 2026, 11, 10 shows as 10-11-2026.
        pickDate(daily, R.id.editreceiptdate, 2026, 11, 10);
        assertEquals("10-11-2026", text(daily, R.id.editreceiptdate));
        click(daily.findViewById(R.id.fabsend));
        String page = page(daily, "/android/daily_fee_receipt.php");
        assertTrue(page, page.contains("<td>101</td><td>F-1</td><td>Aarav Singh</td>"));
        // That day has one receipt, 101 for F-1, totalling 1500.
        assertTrue(page, page.contains("Receipts: 1, total received 1500."));
    }

    @Test
    public void periodicReceiptsPageShowsTheRangesReceiptsAndTotal() throws Exception {
        PeriodicFeeReceiptActivity periodic = openFromDrawer(login("9000000003", "clerk123", MainActivity.class),
                R.id.nav_periodidfeereceipt, PeriodicFeeReceiptActivity.class);
        // The range 01-11-2026 to 30-11-2026 holds the single receipt dated 10-11-2026.
        pickDate(periodic, R.id.editdatefrom, 2026, 11, 1);
        pickDate(periodic, R.id.editdateto, 2026, 11, 30);
        click(periodic.findViewById(R.id.fabsend));
        String page = page(periodic, "/android/periodic_fee_receipt.php");
        assertTrue(page, page.contains("Fee receipts 01-11-2026 to 30-11-2026"));
        assertTrue(page, page.contains("<td>10-11-2026</td><td>101</td><td>F-1</td>"));
        assertTrue(page, page.contains("Receipts: 1, total received 1500."));
    }

    @Test
    public void studentSeesEachInvoiceAndThePaidOnesReceipt() {
        MainStudentActivity home = login("1001", "stud1001", MainStudentActivity.class);
        ListView fees = list(openFromDrawer(home, R.id.nav_payment, StudentFeeListActivity.class));
        // Student 1001 sees both invoices at 1500. Only F-1 has a receipt number and date, and the
        // unpaid F-2 shows blanks.
        assertEquals(asList("F-1", "F-2"), column(fees, R.id.txtfeeno));
        assertEquals(asList("1500", "1500"), column(fees, R.id.txtfeeamount));
        assertEquals(asList("101", ""), column(fees, R.id.txtfeetrid));
        assertEquals(asList("10/11/2026", ""), column(fees, R.id.txtfeetrdate));
        assertEquals(asList("PAID", "UNPAID"), column(fees, R.id.txtfeestatus));
    }
}
