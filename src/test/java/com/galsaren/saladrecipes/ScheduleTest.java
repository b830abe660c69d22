/*
 * Covers cooking plans from three sides. The detail screen's date button and date picker add a
 * plan. The schedule screen's calendar lists a chosen day's recipes and deletes a long-press
 * selection. CookingScheduleDao rejects bad delete requests. Plans are rows of cooking_schedule,
 * inserted straight into the database by schedule(), with cook_time stored as a yyyymmdd integer.
 * Native graphics make the platform calendar lay out real day cells, which tapDay finds by
 * reflection and taps with touch events at the cell's centre.
 */
package com.galsaren.saladrecipes;

import static com.galsaren.saladrecipes.AppHost.assertShows;
import static com.galsaren.saladrecipes.AppHost.count;
import static com.galsaren.saladrecipes.AppHost.drawer;
import static com.galsaren.saladrecipes.AppHost.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.galsaren.saladrecipes.activity.DetailActivity;
import com.galsaren.saladrecipes.activity.MainActivity;
import com.galsaren.saladrecipes.data.CookingScheduleDao;
import com.galsaren.saladrecipes.model.Recipe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScheduleTest {

    static final Calendar TODAY = Calendar.getInstance();
    /**
     * MONTH is zero-based, hence the +1. For example, 5 January 2027 gives 2027*10000 + 1*100 + 5
     * = 20270105, the literal date used below.
     */
    static final int today = TODAY.get(Calendar.YEAR) * 10000 + (TODAY.get(Calendar.MONTH) + 1) * 100 + TODAY.get(Calendar.DAY_OF_MONTH);
    /** Two other days of this month, in the calendar's first rows. */
    static final int otherDay = TODAY.get(Calendar.DAY_OF_MONTH) == 2 ? 3 : 2;
    static final int emptyDay = TODAY.get(Calendar.DAY_OF_MONTH) == 4 ? 5 : 4;

    /**
     * Adds one row per recipe id, all on the same date, then closes the database handle.
     */
    static void schedule(int date, int... recipes) {
        SQLiteDatabase db = AppHost.db();
        for (int recipe : recipes) db.execSQL("INSERT INTO cooking_schedule(cook_time, id_recipe) VALUES (?, ?)", new Object[]{date, recipe});
        db.close();
    }

    /** Taps the day of the month that the calendar shows. */
    static void tapDay(View view, int day) throws Exception {
        // The platform's month view is matched by class name and used only when some part of it is
        // on screen. Any other view group is searched child by child, and other leaf views are
        // left alone.
        if (view.getClass().getName().equals("android.widget.SimpleMonthView") && view.getGlobalVisibleRect(new Rect())) {
            Rect cell = new Rect();
            Method bounds = view.getClass().getMethod("getBoundsForDay", int.class, Rect.class);
            bounds.setAccessible(true);
            // Fills cell with the bounds of the given day, so the touches below land on that day's
            // centre.
            bounds.invoke(view, day, cell);
            Method label = view.getClass().getMethod("getMonthYearLabel");
            label.setAccessible(true);
            long now = SystemClock.uptimeMillis();
            // A DOWN and an UP 50 ms apart at the same point, which the month view takes as a tap.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cell.exactCenterX(), cell.exactCenterY(), 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, cell.exactCenterX(), cell.exactCenterY(), 0));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) tapDay(((ViewGroup) view).getChildAt(i), day);
        }
    }

    /** Holds a finger on the view until the long press, then lifts it. */
    static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Holds the press 200 ms past the system long-press timeout, so the long press fires
        // before the UP arrives.
        AppHost.run(ViewConfiguration.getLongPressTimeout() + 200);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        AppHost.run(100);
    }

    static MainActivity calendar() {
        MainActivity main = AppHost.main();
        drawer(main, R.id.nav_schedule);
        return main;
    }

    @Test
    public void theDateButtonAndPickerPlanTheRecipeOnThatDay() throws Exception {
        DetailActivity detail = DetailTest.open(AppHost.launch(), "Cobb Salad");
        detail.findViewById(R.id.fab2).performClick();
        AppHost.run(100);
        // Expects this colour on the date button right after it is tapped.
        assertShows(0x1b5e20, detail.findViewById(R.id.fab2));

        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here as well: 0 is January, so the saved cook_time is 20270105.
        picker.updateDate(2027, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
        // Expects exactly one plan for that day with id_recipe 5, the id behind Cobb Salad.
        assertEquals(1, count("SELECT count(*) FROM cooking_schedule WHERE cook_time = 20270105 AND id_recipe = 5"));
    }

    @Test
    public void theCalendarShowsTheChosenDaysRecipesAndHidesTheCardOnAnEmptyDay() throws Exception {
        AppHost.splash();
        schedule(today, 1, 3);
        schedule(TODAY.get(Calendar.YEAR) * 10000 + (TODAY.get(Calendar.MONTH) + 1) * 100 + otherDay, 5);
        MainActivity main = calendar();
        View card = main.findViewById(R.id.popUpView);
        RecyclerView list = main.findViewById(R.id.rv_popup_calendar);
        // The card must become visible and list both of today's plans before their titles are
        // read.
        AppHost.waitFor("today's recipes", () -> card.getVisibility() == View.VISIBLE && list.getChildCount() == 2);
        // Recipes 1 and 3 show as Greek Salad and Caprese Salad, in that order.
        assertEquals(Arrays.asList("Greek Salad", "Caprese Salad"), titles(list));

        tapDay(main.findViewById(R.id.myCalendar), otherDay);
        // Tapping otherDay must swap the list to that day's single plan, recipe 5.
        AppHost.waitFor("the other day's recipes", () -> titles(list).equals(Collections.singletonList("Cobb Salad")));

        tapDay(main.findViewById(R.id.myCalendar), emptyDay);
        // A day without plans hides the whole card.
        AppHost.waitFor("the card to hide", () -> card.getVisibility() == View.GONE);
    }

    @Test
    public void longPressSelectsAndDeleteRemovesTheSelectedRecipesFromThatDay() throws Exception {
        AppHost.splash();
        schedule(today, 1, 3, 5);
        schedule(20270105, 1);
        MainActivity main = calendar();
        RecyclerView list = main.findViewById(R.id.rv_popup_calendar);
        View delete = main.findViewById(R.id.action_delete);
        AppHost.waitFor("today's recipes", () -> list.getChildCount() == 3);

        // A long press on row 0 starts selecting, and a plain tap then adds row 1. Selected rows
        // read with a "CHECKED" prefix through AppHost.titles, and the delete action shows only
        // while something is selected.
        longPress(list.getChildAt(0));
        list.getChildAt(1).performClick();
        AppHost.run(400);
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals(Arrays.asList("CHECKED Greek Salad", "CHECKED Caprese Salad", "Cobb Salad"), titles(list));
        // Tapping both again clears the selection, which hides the delete action.
        list.getChildAt(1).performClick();
        list.getChildAt(0).performClick();
        AppHost.run(400);
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals(Arrays.asList("Greek Salad", "Caprese Salad", "Cobb Salad"), titles(list));

        // performLongClick starts a selection the same way. Row 2 is then added, so delete should
        // remove Greek Salad and Cobb Salad and keep Caprese Salad.
        list.getChildAt(0).performLongClick();
        list.getChildAt(2).performClick();
        AppHost.run(400);
        delete.performClick();
        AppHost.waitFor("the toast", () -> "Removed Succesfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.singletonList("Caprese Salad"), titles(list));
        // Only the chosen day's plans go: one row stays today, and the 20270105 plan is untouched.
        assertEquals(1, count("SELECT count(*) FROM cooking_schedule WHERE cook_time = ?", "" + today));
        assertEquals(1, count("SELECT count(*) FROM cooking_schedule WHERE cook_time = 20270105"));
    }

    @Test
    public void deleteSchedulesRefusesNoRecipesAnEmptyListOrNoDate() throws Exception {
        AppHost.splash();
        schedule(20270105, 1);
        CookingScheduleDao dao = new CookingScheduleDao(RuntimeEnvironment.getApplication());
        // Loads the one planned recipe so the zero-date case below has a non-empty list.
        ArrayList<Recipe> greek = dao.getSchedulesByCookTime(20270105);

        // An empty list fails with a data toast, and a date of 0 fails with a recipes-or-date
        // toast. A null list also fails, and none of the three calls deletes the planned row.
        assertFalse(dao.deleteSchedules(20270105, new ArrayList<>()));
        assertEquals("Error while getting recipes data.", ShadowToast.getTextOfLatestToast());
        assertFalse(dao.deleteSchedules(0, greek));
        assertEquals("Error while getting recipes or date.", ShadowToast.getTextOfLatestToast());
        assertFalse(dao.deleteSchedules(20270105, null));
        assertEquals(1, count("SELECT count(*) FROM cooking_schedule"));
    }
}
