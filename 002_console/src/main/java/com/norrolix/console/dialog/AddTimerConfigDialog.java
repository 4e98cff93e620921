/*
 * Builds a dialog page where the user defines a timer's schedule, checks the entries, and on OK
 * turns them into parallel name and value lists for the base dialog. addPages builds the single
 * page through addGeneralPage. That method creates the widgets in nested stack layouts: a one-time
 * panel or a recurring panel, and inside the recurring panel a day, week or month panel. It then
 * wires selection listeners that swap panels and enable or disable controls, sets default values,
 * and calls the listeners directly to bring the layout in line with those defaults. okPressed runs
 * checkFileds first and, only if it passes, fills category, names and values, where entry i of
 * names pairs with entry i of values.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.calendar.SWTTimeChooser;
import com.norrolix.common.gui.common.DLUsToPixels;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.custom.HideEnabledComposite;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.Date;

import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * The widget fields are created in addGeneralPage and read by checkFileds and okPressed, so both
 * of those depend on the page already being built; category, names and values are inherited from
 * ConfigDialog.
 */
public class AddTimerConfigDialog extends ConfigDialog {
	
	/**
	 * Its text becomes category on OK, and an empty value makes checkFileds reject the dialog.
	 */
	private Text timerNameText;
	/**
	 * Checked state is written as IS_VALID, "1" when checked and "0" otherwise.
	 */
	private Button enableScheduleButton;
	/**
	 * Index 0 is a single run and index 1 is recurring; the index picks both the visible panel and
	 * which keys okPressed writes.
	 */
	private Combo scheduleTypeCombo;
	private Text descText;
	/**
	 * Date of the single run. Its text is joined with onceTimeCombo's text and parsed as one
	 * date-time value.
	 */
	private DateChooserCombo onceDateCombo;
	private SWTTimeChooser onceTimeCombo;
	/**
	 * Index 0 is daily, 1 is weekly and 2 is monthly; okPressed maps these to TYPE 2, TYPE 3 and
	 * TYPE 4 to 9.
	 */
	private Combo frequencyTypeCombo;
	/**
	 * Every-N-days count, written as FREQ_SUB_INTERVAL for a daily schedule.
	 */
	private Spinner frequencyDailySpinner;
	private Spinner frequencyWeeklySpinner;
	/**
	 * Seven checkable rows, Sunday to Saturday, whose checked rows are summed into one weekday bit
	 * mask.
	 */
	private CommonTableViewer weeklyWeekTableViewer;
	private Spinner frequencyMonthlySpinner;
	/**
	 * Monthly mode radios: dayRadio picks a day number, and weekRadio picks an ordinal weekday
	 * such as the second Tuesday.
	 */
	private Button dayRadio;
	private Spinner dayOfMonthFrequencySpinner;
	private Button weekRadio;
	/**
	 * Ordinal choice from first to last, mapped by okPressed to TYPE 5 to 9.
	 */
	private Combo weekOfMonthFrequencyCombo;
	/**
	 * Weekday for monthly-by-week mode; its index, with Sunday as 0, is written directly as
	 * freq_sub_interval.
	 */
	private Combo monthlyWeekCombo;
	/**
	 * Chooses one run per day, at dailyFrequencyOnceTimeCombo's time, instead of repeated runs
	 * between a start time and an end time.
	 */
	private Button dailyFrequencyOnceRadioButton;
	private SWTTimeChooser dailyFrequencyOnceTimeCombo;
	private Button dailyFrequencyEveryRadioButton;
	/**
	 * Repeat interval in the unit chosen by dailyFrequencyMinuteOrHourCombo, which okPressed
	 * converts to minutes.
	 */
	private Spinner dailyFrequencyEverySpinner;
	private Combo dailyFrequencyMinuteOrHourCombo;
	private SWTTimeChooser dailyFrequencyStartTimeCombo;
	private SWTTimeChooser dailyFrequencyEndTimeCombo;
	/**
	 * Start date of a recurring schedule, written as DURING_START_DATE.
	 */
	private DateChooserCombo durationStartDateCombo;
	private DateChooserCombo durationEndDateCombo;
	/**
	 * Only when this radio is selected is an end date checked and written; otherwise
	 * NO_END_DATE_FLAG is "1".
	 */
	private Button durationEndDateRadioButton;
	private Button durationNoEndDateRadioButton;

	/**
	 * A non-null category makes the timer name fixed and read-only on the page.
	 */
	public AddTimerConfigDialog(Shell parent, String category) {
		super(parent, category);
	}

	/**
	 * Sets the localized title, centers the shell and attaches the help context used by the
	 * workbench help system.
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("dialog.addtimer.title"));
		SWTUtility.centerShell(newShell);
		WorkbenchManager.setHelp(newShell, "com.norrolix.console.TimerConfig");
	}

	/**
	 * The dialog has exactly one page.
	 */
	protected void addPages() {
		addGeneralPage();
	}
	/**
	 * Builds every widget, then wires the listeners, then applies defaults; the listeners close
	 * over the local panels and layouts declared here, so all of them must be created before any
	 * listener runs.
	 */
	protected void addGeneralPage() {
		Composite root = newPage(Messages.getMessage("page.general")); //$NON-NLS-1$
		
		// Root grid with three columns: a label, its control, and a third cell used by the enable
		// checkbox or an empty filler label.
		final HideEnabledComposite rootContainer = new HideEnabledComposite(root, SWT.NONE);
		rootContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = DLUsToPixels.convertVerticalDLUsToPixels(8);
		rootContainer.setLayout(gridLayout);
		
		Label label = new Label(rootContainer, SWT.NONE);
		label.setText(Messages.getMessage("dialog.addtimer.label.timer"));
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		timerNameText = new Text(rootContainer,SWT.BORDER);
		timerNameText.setLayoutData(gridData);
		// With a given category, the name cannot be edited, so okPressed writes the same category
		// back.
		if (category != null) {
			timerNameText.setText(category);
			timerNameText.setEditable(false);
		}
		
		enableScheduleButton = new Button(rootContainer, SWT.CHECK);
		enableScheduleButton.setText(Messages.getMessage("dialog.addtimer.button.enableSchedule"));
		
		Label typeLabel = new Label(rootContainer, SWT.NONE);
		typeLabel.setText(Messages.getMessage("dialog.addtimer.label.type"));
		
		scheduleTypeCombo = new Combo(rootContainer, SWT.READ_ONLY | SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		scheduleTypeCombo.setLayoutData(gridData);
		scheduleTypeCombo.add(Messages.getMessage("dialog.addtimer.combo.schedule.once"));
		scheduleTypeCombo.add(Messages.getMessage("dialog.addtimer.combo.schedule.rep"));
		
		// Empty filler for the third column, so the schedule panel starts on a new row of the
		// grid.
		new Label(rootContainer, SWT.NONE);
		
		// In a StackLayout only topControl is shown, so the listener sets it to onceTimeComposite
		// or recurringComposite.
		final StackLayout scheduleStackLayout = new StackLayout();
		final HideEnabledComposite scheduleComposite = new HideEnabledComposite(rootContainer, SWT.NONE);
		scheduleComposite.setLayout(scheduleStackLayout);
		gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gridData.horizontalSpan = 3;
		scheduleComposite.setLayoutData(gridData);
		
		final Composite onceTimeComposite = new Composite(scheduleComposite, SWT.NONE);
		gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 0;
		onceTimeComposite.setLayout(gridLayout);
			
		Label timelabel = new Label(onceTimeComposite, SWT.NONE);
		timelabel.setText(Messages.getMessage("dialog.addtimer.label.time"));
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		// With the inner spacing set to 10 just above, the 10 and the minus inner spacing cancel,
		// so the width is the type label's width plus the root grid's spacing; for a 40 px label
		// and 5 px spacing the hint is 40 + 5 + 10 - 10 = 45.
		gridData.widthHint = 10 + typeLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x 
							 + ((GridLayout)rootContainer.getLayout()).horizontalSpacing
							 - gridLayout.horizontalSpacing;
		timelabel.setLayoutData(gridData);
		onceDateCombo = new DateChooserCombo(onceTimeComposite, SWT.BORDER);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.widthHint = 90;
		onceDateCombo.setLayoutData(gridData);
		
		// Edit and display share the pattern yyyy-MM-dd, the same pattern checkFileds uses to
		// parse this combo's text.
		onceDateCombo.setFormatter(new DateFormatter("yyyy-MM-dd",   "yyyy-MM-dd"));
		
		onceTimeCombo = new SWTTimeChooser(onceTimeComposite, SWT.BORDER);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.widthHint = 90;
		onceTimeCombo.setLayoutData(gridData);
				
		// Holds the frequency, daily frequency and duration groups stacked in one column, 10 px
		// apart.
		final Composite recurringComposite = new Composite(scheduleComposite, SWT.NONE);
		gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 10;
		recurringComposite.setLayout(gridLayout);
		
		Group frequencyGroup = new Group(recurringComposite, SWT.SHADOW_NONE);
		frequencyGroup.setText(Messages.getMessage("dialog.addtimer.group.frequency"));
		gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = GUIConstant.GROUP_HORIZONTAL_MAGIN;
		gridLayout.marginHeight = GUIConstant.GROUP_VERTICAL_MAGIN;
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SMALL_SPACING;
		gridLayout.verticalSpacing = DLUsToPixels.convertVerticalDLUsToPixels(8);
		frequencyGroup.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		frequencyGroup.setLayoutData(gridData);
		
		label = new Label(frequencyGroup, SWT.NONE);
		label.setText(Messages.getMessage("dialog.addtimer.group.frequency.type"));
		
		// Item order matters, because the listener and okPressed use only the selection index (0
		// day, 1 week, 2 month).
		frequencyTypeCombo = new Combo(frequencyGroup, SWT.READ_ONLY | SWT.BORDER);
		frequencyTypeCombo.setItems(new String[] {
				Messages.getMessage("frequency.type.day"),
				Messages.getMessage("frequency.type.week"),
				Messages.getMessage("frequency.type.month") });
		
		// Shows exactly one of dayComposite, weekComposite and monthComposite through topControl.
		final StackLayout frequencyStackLayout = new StackLayout();
		final HideEnabledComposite frequencyComposite = new HideEnabledComposite(frequencyGroup, SWT.NONE);
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		frequencyComposite.setLayoutData(gridData);
		frequencyComposite.setLayout(frequencyStackLayout);
		
		final Composite dayComposite = new Composite(frequencyComposite, SWT.NONE);
		gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing = 0;
		dayComposite.setLayout(gridLayout);
		
		label = new Label(dayComposite, SWT.NONE);
		label.setText(Messages.getMessage("frequency.each"));
		// Minimum 1 means an interval of zero cannot be entered; no maximum is set, so SWT's
		// default maximum applies.
		frequencyDailySpinner = new Spinner(dayComposite, SWT.BORDER);
		frequencyDailySpinner.setIncrement(1);
		frequencyDailySpinner.setPageIncrement(1);
		frequencyDailySpinner.setMinimum(1);
		label = new Label(dayComposite, SWT.NONE);
		label.setText(Messages.getMessage("frequency.type.day"));
		
		final Composite weekComposite = new Composite(frequencyComposite, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing = 0;
		weekComposite.setLayout(gridLayout);
		
		Composite tempComposite;
		tempComposite = new Composite(weekComposite, SWT.NONE);
		gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing = 0;
		tempComposite.setLayout(gridLayout);
		tempComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		label = new Label(tempComposite, SWT.NONE);
		label.setText(Messages.getMessage("frequency.each"));
		label.setLayoutData(gridData);
		frequencyWeeklySpinner = new Spinner(tempComposite, SWT.BORDER);
		frequencyWeeklySpinner.setIncrement(1);
		frequencyWeeklySpinner.setPageIncrement(1);
		frequencyWeeklySpinner.setMinimum(1);
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		gridData.widthHint = 30;
		frequencyWeeklySpinner.setLayoutData(gridData);
		label = new Label(tempComposite, SWT.NONE);
		label.setText(Messages.getMessage("frequency.type.week"));
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		label.setLayoutData(gridData);
		
		// The anonymous viewer shows each string element as its own cell text and hides the
		// header; SWT.CHECK puts a checkbox on every row, which checkFileds and okPressed read.
		weeklyWeekTableViewer = new CommonTableViewer(weekComposite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.CHECK) {
			protected Object getColumnText(Object element, int columnIndex) {
				return (String) element;
			}
			public boolean isHeaderVisible() { return false; }
			public int getTableType() { return 1; }
		};
		// One unnamed column and seven rows in Sunday-to-Saturday order; okPressed reads rows 0 to
		// 6 by position, so this order fixes which bit each day gets.
		weeklyWeekTableViewer.setElements(new String[] { "" },
				new String[] {
				Messages.getMessage("time.string.week.sunday"), 
				Messages.getMessage("time.string.week.monday"),
				Messages.getMessage("time.string.week.tuesday"), 
				Messages.getMessage("time.string.week.wednesday"),
				Messages.getMessage("time.string.week.thursday"), 
				Messages.getMessage("time.string.week.friday"),
				Messages.getMessage("time.string.week.saturday") });
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		gridData.widthHint = 100;
		gridData.heightHint = 18;
		weeklyWeekTableViewer.getTable().setLayoutData(gridData);
		
		final Composite monthComposite = new Composite(frequencyComposite, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 20;
		gridLayout.verticalSpacing = 0;
		monthComposite.setLayout(gridLayout);
		
		Composite subMonthComposite1 = new Composite(monthComposite, SWT.NONE);
		subMonthComposite1.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing = 0;
		subMonthComposite1.setLayout(gridLayout);
		label = new Label(subMonthComposite1, SWT.NONE);
		label.setText(Messages.getMessage("frequency.each"));
		frequencyMonthlySpinner = new Spinner(subMonthComposite1, SWT.BORDER);
		frequencyMonthlySpinner.setIncrement(1);
		frequencyMonthlySpinner.setPageIncrement(1);
		frequencyMonthlySpinner.setMinimum(1);
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		gridData.widthHint = 30;
		frequencyMonthlySpinner.setLayoutData(gridData);
		label = new Label(subMonthComposite1, SWT.NONE);
		label.setText(Messages.getMessage("frequency.month"));
		
		Composite subMonthComposite2 = new Composite(monthComposite, SWT.NONE);
		subMonthComposite2.setLayoutData(new GridData(GridData.FILL_BOTH));
		gridLayout = new GridLayout(8, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing = 0;
		subMonthComposite2.setLayout(gridLayout);
		
		// The spinner's preferred height is used as the height hint for radio buttons, so they
		// line up with the spinner and combo rows.
		int height = frequencyMonthlySpinner.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		
		dayRadio = new Button(subMonthComposite2, SWT.RADIO);
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		gridData.heightHint = height;
		dayRadio.setLayoutData(gridData);
		tempComposite = new Composite(subMonthComposite2, SWT.NONE);
		gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing = 0;
		tempComposite.setLayout(gridLayout);
		tempComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		label = new Label(tempComposite, SWT.CENTER);
		label.setText(Messages.getMessage("frequency.th"));
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		label.setLayoutData(gridData);
		dayOfMonthFrequencySpinner = new Spinner(tempComposite, SWT.BORDER);
		dayOfMonthFrequencySpinner.setIncrement(1);
		dayOfMonthFrequencySpinner.setPageIncrement(1);
		dayOfMonthFrequencySpinner.setMinimum(1);
		// The range 1 to 31 is the only bound here; no check against the length of a given month
		// is made.
		dayOfMonthFrequencySpinner.setMaximum(31);
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		gridData.widthHint = 30;
		dayOfMonthFrequencySpinner.setLayoutData(gridData);
		label = new Label(tempComposite, SWT.CENTER);
		label.setText(Messages.getMessage("frequency.day"));
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		label.setLayoutData(gridData);
		
		label = new Label(subMonthComposite2, SWT.NONE);
		// Blank spacer that separates the by-day option from the by-week option in the
		// eight-column row.
		label.setText("   ");
		
		weekRadio = new Button(subMonthComposite2, SWT.RADIO);
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		gridData.heightHint = height;
		weekRadio.setLayoutData(gridData);
		weekOfMonthFrequencyCombo = new Combo(subMonthComposite2, SWT.READ_ONLY | SWT.BORDER);
		// Order first, second, third, fourth, last gives indices 0 to 4, which okPressed turns
		// into TYPE 5 to 9.
		weekOfMonthFrequencyCombo.setItems(new String[] {
				Messages.getMessage("frequency.first"), 
				Messages.getMessage("frequency.second"),
				Messages.getMessage("frequency.third"), 
				Messages.getMessage("frequency.forth"),
				Messages.getMessage("frequency.last")});
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		weekOfMonthFrequencyCombo.setLayoutData(gridData);
		
		monthlyWeekCombo = new Combo(subMonthComposite2, SWT.READ_ONLY | SWT.BORDER);
		// Same weekday order as the weekly table, but here the index itself is stored, so Sunday
		// is 0 and Saturday is 6.
		monthlyWeekCombo.setItems(new String[] {
				Messages.getMessage("time.string.week.sunday"),
				Messages.getMessage("time.string.week.monday"), 
				Messages.getMessage("time.string.week.tuesday"),
				Messages.getMessage("time.string.week.wednesday"),
				Messages.getMessage("time.string.week.thursday"), 
				Messages.getMessage("time.string.week.friday"),
				Messages.getMessage("time.string.week.saturday")});
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		monthlyWeekCombo.setLayoutData(gridData);
		
		// daily frequency
		Group dailyFrequencyGroup = new Group(recurringComposite, SWT.SHADOW_NONE);
		dailyFrequencyGroup.setText(Messages.getMessage("dialog.addtimer.group.dailyFrequency"));
		gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = GUIConstant.GROUP_HORIZONTAL_MAGIN;
		gridLayout.marginHeight = GUIConstant.GROUP_VERTICAL_MAGIN;
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = DLUsToPixels.convertVerticalDLUsToPixels(8);
		dailyFrequencyGroup.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		dailyFrequencyGroup.setLayoutData(gridData);
		
		dailyFrequencyOnceRadioButton = new Button(dailyFrequencyGroup, SWT.RADIO);
		dailyFrequencyOnceRadioButton.setText(Messages.getMessage("dialog.addtimer.dailyFrequency.button.once"));
		dailyFrequencyOnceTimeCombo = new SWTTimeChooser(dailyFrequencyGroup, SWT.BORDER);
		
		dailyFrequencyEveryRadioButton = new Button(dailyFrequencyGroup, SWT.RADIO);
		dailyFrequencyEveryRadioButton.setText(Messages.getMessage("dialog.addtimer.dailyFrequency.button.every"));
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		gridData.heightHint = height;
		dailyFrequencyEveryRadioButton.setLayoutData(gridData);
		final Composite everyComposite = new Composite(dailyFrequencyGroup, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		everyComposite.setLayout(gridLayout);
		
		gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		everyComposite.setLayoutData(gridData);
		
		tempComposite = new Composite(everyComposite, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gridData.horizontalSpan = 2;
		tempComposite.setLayoutData(gridData);
		gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing = 0;
		tempComposite.setLayout(gridLayout);
		label = new Label(tempComposite, SWT.NONE);
		label.setText(Messages.getMessage("dialog.addtimer.dailyFrequency.label.each"));
		dailyFrequencyEverySpinner = new Spinner(tempComposite, SWT.BORDER);
		dailyFrequencyEverySpinner.setIncrement(1);
		dailyFrequencyEverySpinner.setPageIncrement(1);
		dailyFrequencyEverySpinner.setMinimum(1);
		dailyFrequencyMinuteOrHourCombo = new Combo(tempComposite, SWT.READ_ONLY | SWT.BORDER);
		dailyFrequencyMinuteOrHourCombo.setItems(new String[] {
				Messages.getMessage("dialog.addtimer.dailyFrequency.minute"), 
				Messages.getMessage("dialog.addtimer.dailyFrequency.hour") });
		// Keeps the spinner's upper bound at one day: 1440 in minutes or 24 in hours.
		dailyFrequencyMinuteOrHourCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (dailyFrequencyMinuteOrHourCombo.getSelectionIndex() == 0)
					dailyFrequencyEverySpinner.setMaximum(1440);
				else
					dailyFrequencyEverySpinner.setMaximum(24);
			}
		});
		
		final Composite startComposite = new Composite(everyComposite, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing = 0;
		startComposite.setLayout(gridLayout);
		label = new Label(startComposite, SWT.NONE);
		label.setText(Messages.getMessage("dialog.addtimer.dailyFrequency.starttime"));
		dailyFrequencyStartTimeCombo = new SWTTimeChooser(startComposite, SWT.BORDER);
		// The start time chooser is sized to the unit combo's preferred height, then resize is
		// called so the new size takes effect.
		dailyFrequencyStartTimeCombo.setSize(dailyFrequencyStartTimeCombo.getSize().x, dailyFrequencyMinuteOrHourCombo.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		dailyFrequencyStartTimeCombo.resize();
		
		final Composite endComposite = new Composite(everyComposite, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing = 0;
		endComposite.setLayout(gridLayout);
		label = new Label(endComposite, SWT.NONE);
		label.setText(Messages.getMessage("dialog.addtimer.dailyFrequency.endtime"));
		dailyFrequencyEndTimeCombo = new SWTTimeChooser(endComposite, SWT.BORDER);
		
		Group durationGroup = new Group(recurringComposite, SWT.SHADOW_NONE);
		durationGroup.setText(Messages.getMessage("dialog.addtimer.dailyFrequency.duration"));
		
		// Four columns give two rows: start label, start date, end radio, end date; then a
		// two-column filler and the no-end radio spanning two columns.
		gridLayout = new GridLayout(4, false);
		gridLayout.marginWidth = GUIConstant.GROUP_HORIZONTAL_MAGIN;
		gridLayout.marginHeight = GUIConstant.GROUP_VERTICAL_MAGIN;
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SMALL_SPACING;
		gridLayout.verticalSpacing = DLUsToPixels.convertVerticalDLUsToPixels(6);
		durationGroup.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		durationGroup.setLayoutData(gridData);
		label = new Label(durationGroup, SWT.NONE);
		label.setText(Messages.getMessage("dialog.addtimer.dailyFrequency.startdate"));
		// This GridData is applied to durationStartDateCombo below, not to the label, which keeps
		// the default layout.
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		// The start and end date choosers both get a 90 px width hint.
		gridData.widthHint = 90;
		
		durationStartDateCombo = new DateChooserCombo(durationGroup, SWT.BORDER);
		durationStartDateCombo.setFormatter(new DateFormatter("yyyy-MM-dd",   "yyyy-MM-dd"));
		// With editing off, dates come only from the calendar picker, so the text stays in the
		// formatter's yyyy-MM-dd pattern.
		durationStartDateCombo.setEditable(false);
		durationStartDateCombo.setEnabled(true);
		durationStartDateCombo.setLayoutData(gridData);
		
		durationEndDateRadioButton = new Button(durationGroup, SWT.RADIO);
		durationEndDateRadioButton.setText(Messages.getMessage("dialog.addtimer.dailyFrequency.enddate"));
		durationEndDateCombo = new DateChooserCombo(durationGroup, SWT.BORDER);
		
		durationEndDateCombo.setFormatter(new DateFormatter("yyyy-MM-dd",   "yyyy-MM-dd"));
		durationEndDateCombo.setEditable(false);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.widthHint = 90;
		durationEndDateCombo.setLayoutData(gridData);
		// Empty filler spanning two columns, so the no-end radio sits under the end-date radio.
		label = new Label(durationGroup, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.horizontalSpan = 2;
		label.setLayoutData(gridData);
		durationNoEndDateRadioButton = new Button(durationGroup, SWT.RADIO);
		durationNoEndDateRadioButton.setText(Messages.getMessage("dialog.addtimer.dailyFrequency.noenddate"));
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.horizontalSpan = 2;
		durationNoEndDateRadioButton.setLayoutData(gridData);
		
		
		label = new Label(rootContainer, SWT.NONE);
		label.setText(Messages.getMessage("dialog.addtimer.desc"));
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		label.setLayoutData(gridData);
		
		descText = new Text(rootContainer, SWT.V_SCROLL | SWT.BORDER);
		// Final so the listeners can change its height hint and vertical grab after the page is
		// built.
		final GridData descGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		descGridData.heightHint = 40;
		descGridData.horizontalSpan = 2;
		descText.setLayoutData(descGridData);
		
		// Uses index 0 for the one-time panel and any other index, including -1 when nothing is
		// selected, for the recurring panel. The one-time layout lets the description fill spare
		// height, while the recurring layout fixes it at 40 px. The event is never read, so the
		// listener can be called directly with null.
		SelectionListener jobScheduleTypeSelectionListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int selectionIndex = scheduleTypeCombo.getSelectionIndex();
				if (selectionIndex == 0) {
					rootContainer.show(scheduleComposite);
					scheduleStackLayout.topControl = onceTimeComposite;
					scheduleComposite.show(onceTimeComposite);
					scheduleComposite.hide(recurringComposite);
				} else {
					rootContainer.show(scheduleComposite);
					scheduleStackLayout.topControl = recurringComposite;
					scheduleComposite.hide(onceTimeComposite);
					scheduleComposite.show(recurringComposite);
				}
				if (selectionIndex == 0) {
					descGridData.heightHint = SWT.DEFAULT;
					descGridData.grabExcessVerticalSpace = true;
				} else {
					descGridData.heightHint = 40;
					descGridData.grabExcessVerticalSpace = false;
				}
				// The inner composite is laid out before the root, so the new top control and the
				// changed description size are both applied.
				scheduleComposite.layout();
				rootContainer.layout();
			}
		};
		scheduleTypeCombo.addSelectionListener(jobScheduleTypeSelectionListener);
		
		// Switches the frequency panel and also resizes the description: weekly lets it grow, and
		// daily or monthly fixes it at 40 px. Both this listener and the schedule-type listener
		// write descGridData, so whichever runs last decides the size.
		SelectionListener frequencyTypeSelectionListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int selectionIndex = frequencyTypeCombo.getSelectionIndex();

				if (selectionIndex == 0) {
					frequencyStackLayout.topControl = dayComposite;
					frequencyComposite.show(dayComposite);
					frequencyComposite.hide(weekComposite);
					frequencyComposite.hide(monthComposite);
				} else if (selectionIndex == 1) {
					frequencyStackLayout.topControl = weekComposite;
					frequencyComposite.show(weekComposite);
					frequencyComposite.hide(dayComposite);
					frequencyComposite.hide(monthComposite);
					if (!dayRadio.getSelection() && !weekRadio.getSelection())
						dayRadio.setSelection(true);
					if (monthlyWeekCombo.getSelectionIndex() == -1)
						monthlyWeekCombo.select(0);
				} else {
					frequencyStackLayout.topControl = monthComposite;
					frequencyComposite.show(monthComposite);
					frequencyComposite.hide(dayComposite);
					frequencyComposite.hide(weekComposite);
				}
				
				if (selectionIndex == 1) {
					descGridData.heightHint = SWT.DEFAULT;
					descGridData.grabExcessVerticalSpace = true;
				} else {
					descGridData.heightHint = 40;
					descGridData.grabExcessVerticalSpace = false;
				}
				
				frequencyComposite.layout();
				frequencyGroup.layout();
				rootContainer.layout();
			}
		};
		frequencyTypeCombo.addSelectionListener(frequencyTypeSelectionListener);
		
		// Shared by both monthly radios but reads only dayRadio, so any state where dayRadio is
		// not selected enables the ordinal weekday controls.
		SelectionListener dayWeekRadioSelectionListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (dayRadio.getSelection()) {
					dayOfMonthFrequencySpinner.setEnabled(true);
					weekOfMonthFrequencyCombo.setEnabled(false);
					monthlyWeekCombo.setEnabled(false);
				} else {
					dayOfMonthFrequencySpinner.setEnabled(false);
					weekOfMonthFrequencyCombo.setEnabled(true);
					monthlyWeekCombo.setEnabled(true);
				}
			}
		};
		dayRadio.addSelectionListener(dayWeekRadioSelectionListener);
		weekRadio.addSelectionListener(dayWeekRadioSelectionListener);
		
		// Shared by both daily radios; only the once radio is tested, so every other state enables
		// the interval, unit, start time and end time controls.
		SelectionListener dailyFrequencyRadioSelectionListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (dailyFrequencyOnceRadioButton.getSelection()) {
					dailyFrequencyOnceTimeCombo.setEnabled(true);
					dailyFrequencyEverySpinner.setEnabled(false);
					dailyFrequencyMinuteOrHourCombo.setEnabled(false);
					dailyFrequencyStartTimeCombo.setEnabled(false);
					dailyFrequencyEndTimeCombo.setEnabled(false);
				} else {
					dailyFrequencyOnceTimeCombo.setEnabled(false);
					dailyFrequencyEverySpinner.setEnabled(true);
					dailyFrequencyMinuteOrHourCombo.setEnabled(true);
					dailyFrequencyStartTimeCombo.setEnabled(true);
					dailyFrequencyEndTimeCombo.setEnabled(true);
				}
			}
		};
		dailyFrequencyOnceRadioButton.addSelectionListener(dailyFrequencyRadioSelectionListener);
		dailyFrequencyEveryRadioButton.addSelectionListener(dailyFrequencyRadioSelectionListener);
		
		// One listener for both radios keeps the end-date combo enabled exactly when the end-date
		// radio is selected.
		SelectionListener durationEndDateSelectionListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				durationEndDateCombo.setEnabled(durationEndDateRadioButton.getSelection());
			}
		};
		durationEndDateRadioButton.addSelectionListener(durationEndDateSelectionListener);
		durationNoEndDateRadioButton.addSelectionListener(durationEndDateSelectionListener);
		
		// Defaults are set before the listeners run, because select and setSelection called in
		// code do not fire SWT selection events.
		onceDateCombo.setValue(new Date());
		onceTimeCombo.getTimeEditor().setTime(new Date());
		
		frequencyTypeCombo.select(1);
		dailyFrequencyOnceRadioButton.setSelection(true);
		dailyFrequencyMinuteOrHourCombo.select(1);
		dailyFrequencyStartTimeCombo.getTimeEditor().setHour(0);
		dailyFrequencyStartTimeCombo.getTimeEditor().setMinute(0);
		dailyFrequencyStartTimeCombo.getTimeEditor().setSecond(0);
		dailyFrequencyEndTimeCombo.getTimeEditor().setHour(23);
		dailyFrequencyEndTimeCombo.getTimeEditor().setMinute(59);
		dailyFrequencyEndTimeCombo.getTimeEditor().setSecond(59);
		durationNoEndDateRadioButton.setSelection(true);
		dayRadio.setSelection(true);
		weekOfMonthFrequencyCombo.select(0);
		monthlyWeekCombo.select(0);
		durationStartDateCombo.setValue(new Date());
		durationEndDateCombo.setValue(new Date());

		// Direct calls with null bring the panels and enabled states in line with the defaults.
		// The schedule combo has no selection yet, so its listener sees -1 and shows the recurring
		// panel with a 40 px description.
		frequencyTypeSelectionListener.widgetSelected(null);
		dayWeekRadioSelectionListener.widgetSelected(null);
		dailyFrequencyRadioSelectionListener.widgetSelected(null);
		durationEndDateSelectionListener.widgetSelected(null);
		jobScheduleTypeSelectionListener.widgetSelected(null);
		
		// Second default pass: it makes one-time the schedule type and reapplies the frequency,
		// daily and duration defaults.
		enableScheduleButton.setSelection(true);
		scheduleTypeCombo.select(0);
		frequencyTypeCombo.select(1);
		weekOfMonthFrequencyCombo.select(0);
		dailyFrequencyOnceRadioButton.setSelection(true);
		dailyFrequencyEverySpinner.setSelection(1);
		dailyFrequencyMinuteOrHourCombo.select(1);
		// select(1) on the unit combo does not fire its listener, so the hour maximum of 24 is set
		// here by hand to match.
		dailyFrequencyEverySpinner.setMaximum(24);
		dailyFrequencyStartTimeCombo.getTimeEditor().setHour(0);
		dailyFrequencyStartTimeCombo.getTimeEditor().setMinute(0);
		dailyFrequencyStartTimeCombo.getTimeEditor().setSecond(0);
		dailyFrequencyEndTimeCombo.getTimeEditor().setHour(23);
		dailyFrequencyEndTimeCombo.getTimeEditor().setMinute(59);
		dailyFrequencyEndTimeCombo.getTimeEditor().setSecond(59);
		onceDateCombo.setValue(new Date());
		durationStartDateCombo.setValue(new Date());
		durationEndDateCombo.setValue(new Date());
		durationNoEndDateRadioButton.setSelection(true);
		// Run again now that index 0 is selected, so the one-time panel shows and the description
		// takes the spare height.
		jobScheduleTypeSelectionListener.widgetSelected(null);
		
		// Focus starts on the name, the first field checkFileds validates.
		timerNameText.setFocus();
	}
	
	/**
	 * Stops at the first failure: it shows a localized error, focuses the control at fault and
	 * returns false. The name is checked first, then only the fields of the chosen schedule type.
	 * A null from DateUtil.parse is treated as an unreadable time.
	 */
	private boolean checkFileds() {
		String scheduleName = timerNameText.getText();
		if (StringUtil.isEmpty(scheduleName)) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("dialog.addtimer.error.timer.isempty"));
			timerNameText.setFocus();
			return false;
		} else {
			if (scheduleTypeCombo.getSelectionIndex() == 0) {
				// Date and time text are joined with a space so one pattern, yyyy-MM-dd HH:mm:ss,
				// checks both parts together.
				String time = onceDateCombo.getText() + " " + onceTimeCombo.getTimeEditor().getText();
				Date checkDate = DateUtil.parse(time, "yyyy-MM-dd HH:mm:ss");
				if (checkDate == null) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("dialog.addtimer.error.timeformat.valid"));
					onceDateCombo.setFocus();
					return false;
				}
			} else if (scheduleTypeCombo.getSelectionIndex() == 1) {
				// frequency day week month
				if (frequencyTypeCombo.getSelectionIndex() == 1) {
					// Weekly schedules need at least one checked weekday; the scan stops at the
					// first checked row.
					boolean checked = false;
					for (Item item : weeklyWeekTableViewer.getItems()) {
						if (weeklyWeekTableViewer.isChecked(item)) {
							checked = true;
							break;
						}
					}
					if (!checked) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("dialog.addtimer.error.week.nochoose"));
						weeklyWeekTableViewer.getTable().setFocus();
						return false;
					}
				}

				if (dailyFrequencyOnceRadioButton.getSelection()) {
					String time = dailyFrequencyOnceTimeCombo.getTimeEditor().getText();
					Date checkDate = DateUtil.parse(time, "HH:mm:ss");
					if (checkDate == null) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("dialog.addtimer.error.oncetimeformat.valid"));
						dailyFrequencyOnceTimeCombo.setFocus();
						return false;
					}
				} else {
					String time = dailyFrequencyStartTimeCombo.getTimeEditor().getText();
					Date startDate = DateUtil.parse(time, "HH:mm:ss");
					if (startDate == null) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("dialog.addtimer.error.starttimeformat.valid"));
						dailyFrequencyStartTimeCombo.setFocus();
						return false;
					}
					time = dailyFrequencyEndTimeCombo.getTimeEditor().getText();
					Date endDate = DateUtil.parse(time, "HH:mm:ss");
					if (endDate == null) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("dialog.addtimer.error.endtimeformat.valid"));
						dailyFrequencyEndTimeCombo.setFocus();
						return false;
					}
					// The start time must be strictly before the end time, so equal times such as
					// 08:00:00 and 08:00:00 are rejected.
					if (startDate.compareTo(endDate) >= 0) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("dialog.addtimer.error.starttime.less.endtime"));
						dailyFrequencyStartTimeCombo.setFocus();
						return false;
					}
				}
				
				// The end date is compared only when the end-date radio is selected; with no end
				// date, the duration dates are not checked.
				if (durationEndDateRadioButton.getSelection()) {
					Date startDate = DateUtil.parse(durationStartDateCombo.getText(), "yyyy-MM-dd");
					Date endDate = DateUtil.parse(durationEndDateCombo.getText(), "yyyy-MM-dd");
					// Only a start after the end fails, so a start and end on the same day are
					// accepted.
					if (startDate.compareTo(endDate) > 0) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("dialog.addtimer.error.startdate.less.enddate"));
						durationEndDateCombo.setFocus();
						return false;
					}
				}
			}
			// Reached once every check relevant to the chosen type has passed; the enable checkbox
			// itself is never checked.
			return true;
		}
	}

	/**
	 * On failed validation the method returns before super.okPressed, so the dialog stays open
	 * with the entries intact.
	 */
	protected void okPressed() {
		
		if (!checkFileds())
			return;
		
		category = timerNameText.getText();
		// Fresh lists are built on every accepted OK. Each names.add is followed by its values.add
		// so the two lists stay index-aligned.
		names = new ArrayList<String>();
		values = new ArrayList<String>();
		
		// IS_VALID is the first pair on every accepted OK.
		if (enableScheduleButton.getSelection()) {
			names.add("IS_VALID");
			values.add("1");
		} else {
			names.add("IS_VALID");
			values.add("0");
		}
		
		// DESCRIBE is left out entirely when the description is empty.
		if (!StringUtil.isEmpty(descText.getText())) {
			names.add("DESCRIBE");
			values.add(descText.getText());
		}
		
		// A one-time schedule is TYPE 1, with its date in DURING_START_DATE and its time in
		// start_time; no frequency keys are written.
		if (scheduleTypeCombo.getSelectionIndex() == 0) {
			names.add("TYPE");
			values.add("1");
			names.add("DURING_START_DATE");
			values.add(onceDateCombo.getText());
			names.add("start_time");
			values.add(onceTimeCombo.getTimeEditor().getText());
		} else {
			// duration
			names.add("DURING_START_DATE");
			// For a recurring schedule, DURING_START_DATE comes from the duration start date
			// rather than the one-time date.
			values.add(durationStartDateCombo.getText());
			// NO_END_DATE_FLAG is "0" together with DURING_END_DATE, or "1" with no end date key
			// at all.
			if (durationEndDateRadioButton.getSelection()) {
				names.add("DURING_END_DATE");
				values.add(durationEndDateCombo.getText());
				names.add("NO_END_DATE_FLAG");
				values.add("0");
			} else {
				names.add("NO_END_DATE_FLAG");
				values.add("1");
			}
			// daily frequency
			if (dailyFrequencyEveryRadioButton.getSelection()) {
				// The interval is stored in minutes: the minute unit is used as entered and the
				// hour unit is multiplied by 60, so every 3 hours becomes "180".
				names.add("freq_minute_interval");
				if (dailyFrequencyMinuteOrHourCombo.getSelectionIndex() == 0)
					values.add(dailyFrequencyEverySpinner.getText());
				else
					values.add(Integer.toString(Integer.parseInt(dailyFrequencyEverySpinner.getText()) * 60));
				// Repeated runs are bounded by start_time and end_time, which checkFileds has
				// already confirmed are in order.
				names.add("start_time");
				values.add(dailyFrequencyStartTimeCombo.getTimeEditor().getText());
				names.add("end_time");
				values.add(dailyFrequencyEndTimeCombo.getTimeEditor().getText());
			}
			// A single run per day is stored as a minute interval of 0, with the run time in
			// start_time.
			if (dailyFrequencyOnceRadioButton.getSelection()) {
				names.add("freq_minute_interval");
				values.add("0");
				names.add("start_time");
				values.add(dailyFrequencyOnceTimeCombo.getTimeEditor().getText());
			}
			// frequency type
			if (frequencyTypeCombo.getSelectionIndex() == 0) {
				// A daily schedule is TYPE 2, with the every-N-days count as its sub-interval.
				names.add("TYPE");
				values.add("2");
				names.add("FREQ_SUB_INTERVAL");
				values.add(frequencyDailySpinner.getText());
			} else if (frequencyTypeCombo.getSelectionIndex() == 1) {
				// A weekly schedule is TYPE 3, with the every-N-weeks count in
				// freq_month_week_interval.
				names.add("TYPE");
				values.add("3");
				names.add("freq_month_week_interval");
				values.add(frequencyWeeklySpinner.getText());
				// The matching value is added only after the mask is built; nothing else is added
				// in between, so the pair stays aligned.
				names.add("freq_sub_interval");
				// checked weekdays combined into one bit mask, Sunday = 1
				int weekMask = 0;
				// Rows 0 to 6 add 1, 2, 4, 8, 16, 32 and 64; for example, Monday and Friday
				// checked gives 2 + 32 = 34, and all seven days give 127.
				if (weeklyWeekTableViewer.isChecked(weeklyWeekTableViewer.getItem(0)))
					weekMask += 1;
				if (weeklyWeekTableViewer.isChecked(weeklyWeekTableViewer.getItem(1)))
					weekMask += 2;
				if (weeklyWeekTableViewer.isChecked(weeklyWeekTableViewer.getItem(2)))
					weekMask += 4;
				if (weeklyWeekTableViewer.isChecked(weeklyWeekTableViewer.getItem(3)))
					weekMask += 8;
				if (weeklyWeekTableViewer.isChecked(weeklyWeekTableViewer.getItem(4)))
					weekMask += 16;
				if (weeklyWeekTableViewer.isChecked(weeklyWeekTableViewer.getItem(5)))
					weekMask += 32;
				if (weeklyWeekTableViewer.isChecked(weeklyWeekTableViewer.getItem(6)))
					weekMask += 64;
				values.add(Integer.toString(weekMask));
			} else {
				// Monthly writes the every-N-months interval first, then the TYPE chosen by the
				// radio, so TYPE follows the interval in this branch.
				names.add("freq_month_week_interval");
				values.add(frequencyMonthlySpinner.getText());
				// Monthly by day number is TYPE 4, with the day (1 to 31) as freq_sub_interval.
				if (dayRadio.getSelection()) {
					names.add("TYPE");
					values.add("4");
					names.add("freq_sub_interval");
					values.add(dayOfMonthFrequencySpinner.getText());
				}
				if (weekRadio.getSelection()) {
					// At most one of these index tests matches, mapping ordinals 0 to 4 to TYPE 5
					// to 9; for example, last gives 9.
					if (weekOfMonthFrequencyCombo.getSelectionIndex() == 0) {
						names.add("TYPE");
						values.add("5");
					} 
					if (weekOfMonthFrequencyCombo.getSelectionIndex() == 1) {
						names.add("TYPE");
						values.add("6");
					}
					if (weekOfMonthFrequencyCombo.getSelectionIndex() == 2) {
						names.add("TYPE");
						values.add("7");
					}
					if (weekOfMonthFrequencyCombo.getSelectionIndex() == 3) {
						names.add("TYPE");
						values.add("8");
					}
					if (weekOfMonthFrequencyCombo.getSelectionIndex() == 4) {
						names.add("TYPE");
						values.add("9");
					}
					names.add("freq_sub_interval");
					// The weekday is stored as a plain index rather than a bit, so Wednesday gives
					// "3", while the weekly mask would give 8.
					values.add(Integer.toString(monthlyWeekCombo.getSelectionIndex()));
				}
			}
		}
		
		// The base dialog takes over only after category, names and values are complete.
		super.okPressed();
	}
}
