package com.bridelix.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.util.Calendar

/**
 * Date range picker dialog with editable day/month/year fields,
 * dropdown pickers and quick preset shortcuts.
 */
@Composable
fun EasyDateRangeDialog(
    initialStartMillis: Long? = null,
    initialEndMillis: Long? = null,
    onDismiss: () -> Unit,
    onApplyRange: (Long, Long) -> Unit
) {
    val currentYear = Calendar.getInstance().get(Calendar.YEAR)
    val yearOptions = remember { (currentYear - 4..currentYear + 1).toList().reversed().map { it.toString() } }
    val monthNames = remember { listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec") }
    val monthOptions = remember {
        listOf(
            "1 - Jan", "2 - Feb", "3 - Mar", "4 - Apr", "5 - May", "6 - Jun",
            "7 - Jul", "8 - Aug", "9 - Sep", "10 - Oct", "11 - Nov", "12 - Dec"
        )
    }

    // Local helper, recomputed on every call rather than remembered. It returns the month's length
    // through getActualMaximum, so leap years count: February gives 29 in a leap year and 28
    // otherwise. It sets the day bound used while editing and the day clamp applied on Apply.
    fun maxDaysInMonth(year: Int, monthZeroBased: Int): Int {
        // Day 1 first, so today's day of month (e.g. the 31st) cannot roll a shorter month over.
        val cal = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, monthZeroBased)
        }
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    // A null initialStartMillis leaves the calendar at the current time. The field states below
    // are remembered without keys, so they copy startCal's values only on the first composition.
    val startCal = remember(initialStartMillis) { Calendar.getInstance().apply { if (initialStartMillis != null) timeInMillis = initialStartMillis } }
    val endCal = remember(initialEndMillis) { Calendar.getInstance().apply { if (initialEndMillis != null) timeInMillis = initialEndMillis } }

    // From date state
    var fromYear by remember { mutableStateOf(startCal.get(Calendar.YEAR)) }
    // Every int state here is zero-based to match Calendar.MONTH, while the Month text and
    // dropdown use 1 to 12. So every write converts with +1 or -1.
    var fromMonth by remember { mutableStateOf(startCal.get(Calendar.MONTH)) } // 0-11
    var fromDay by remember { mutableStateOf(startCal.get(Calendar.DAY_OF_MONTH)) }

    // Editable string states for From date so user can clear and type freely
    var fromYearText by remember { mutableStateOf(fromYear.toString()) }
    // Each part of the date is held twice. The int state always holds a valid, committed value
    // that drives the header preview and the day bounds. The text state holds exactly what the
    // field shows, which may be empty or partly typed while the user edits.
    var fromMonthText by remember { mutableStateOf((fromMonth + 1).toString()) }
    var fromDayText by remember { mutableStateOf(fromDay.toString()) }

    // To date state
    var toYear by remember { mutableStateOf(endCal.get(Calendar.YEAR)) }
    // The To side repeats the From side's pair of int and text states. It reads endCal, and a null
    // initialEndMillis gives the current time.
    var toMonth by remember { mutableStateOf(endCal.get(Calendar.MONTH)) } // 0-11
    var toDay by remember { mutableStateOf(endCal.get(Calendar.DAY_OF_MONTH)) }

    // Editable string states for To date
    var toYearText by remember { mutableStateOf(toYear.toString()) }
    var toMonthText by remember { mutableStateOf((toMonth + 1).toString()) }
    var toDayText by remember { mutableStateOf(toDay.toString()) }

    // Reactive updates for day bounds when month/year change
    val fromMaxDays = maxDaysInMonth(fromYear, fromMonth)
    // Runs during composition, so a month or year change that shortens the month clamps the day on
    // the next pass. For example, day 31 with the month switched to April (zero-based 3) gives a
    // maximum of 30, so fromDay and its text both become 30.
    if (fromDay > fromMaxDays) {
        fromDay = fromMaxDays
        fromDayText = fromMaxDays.toString()
    }

    val toMaxDays = maxDaysInMonth(toYear, toMonth)
    // Same clamp for the To date. Choosing February in a non-leap year turns a To day of 30 into
    // 28.
    if (toDay > toMaxDays) {
        toDay = toMaxDays
        toDayText = toMaxDays.toString()
    }

    // Cancel and a tap outside both call onDismiss. Apply only calls onApplyRange, so the caller
    // decides whether to close the dialog after a range is applied.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                text = "Easy Flexible Date Range",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
        },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // Quick Presets Section
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Each preset writes the int and text states together. This keeps the fields
                    // and the header previews in step without going through the edit callbacks.
                    Text(
                        text = "Quick Presets:",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.labelMedium
                    )
                    // Yesterday sets both ends to the previous day. Calendar.add rolls back across
                    // month and year ends, so on the first of a month it gives the last day of the
                    // month before. This Month runs from day 1 of the current month to today. Last
                    // Month steps back one month, pins day 1, and takes getActualMaximum as the
                    // end: used in March, it gives February 1 to February 28 or 29.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // Yesterday
                        SuggestionChip(
                            onClick = {
                                val cal = Calendar.getInstance()
                                cal.add(Calendar.DAY_OF_YEAR, -1)
                                fromYear = cal.get(Calendar.YEAR)
                                fromMonth = cal.get(Calendar.MONTH)
                                fromDay = cal.get(Calendar.DAY_OF_MONTH)
                                fromYearText = fromYear.toString()
                                fromMonthText = (fromMonth + 1).toString()
                                fromDayText = fromDay.toString()

                                toYear = fromYear
                                toMonth = fromMonth
                                toDay = fromDay
                                toYearText = toYear.toString()
                                toMonthText = (toMonth + 1).toString()
                                toDayText = toDay.toString()
                            },
                            label = { Text("Yesterday", style = MaterialTheme.typography.labelSmall) },
                            modifier = Modifier.weight(1f)
                        )

                        // This Month
                        SuggestionChip(
                            onClick = {
                                val cal = Calendar.getInstance()
                                toYear = cal.get(Calendar.YEAR)
                                toMonth = cal.get(Calendar.MONTH)
                                toDay = cal.get(Calendar.DAY_OF_MONTH)
                                toYearText = toYear.toString()
                                toMonthText = (toMonth + 1).toString()
                                toDayText = toDay.toString()

                                fromYear = toYear
                                fromMonth = toMonth
                                fromDay = 1
                                fromYearText = fromYear.toString()
                                fromMonthText = (fromMonth + 1).toString()
                                fromDayText = "1"
                            },
                            label = { Text("This Month", style = MaterialTheme.typography.labelSmall) },
                            modifier = Modifier.weight(1.1f)
                        )

                        // Last Month
                        SuggestionChip(
                            onClick = {
                                val cal = Calendar.getInstance()
                                cal.add(Calendar.MONTH, -1)
                                cal.set(Calendar.DAY_OF_MONTH, 1)
                                fromYear = cal.get(Calendar.YEAR)
                                fromMonth = cal.get(Calendar.MONTH)
                                fromDay = 1
                                fromYearText = fromYear.toString()
                                fromMonthText = (fromMonth + 1).toString()
                                fromDayText = "1"

                                toYear = fromYear
                                toMonth = fromMonth
                                toDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
                                toYearText = toYear.toString()
                                toMonthText = (toMonth + 1).toString()
                                toDayText = toDay.toString()
                            },
                            label = { Text("Last Month", style = MaterialTheme.typography.labelSmall) },
                            modifier = Modifier.weight(1.1f)
                        )
                    }
                }

                // The divider separates the presets from the two editable date sections.
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))

                // Start Date Editable Component
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The header pairs the section label with a preview built from the committed
                    // int states. Partly typed text that failed validation does not show in the
                    // preview.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "From (Start Date):",
                            color = MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelLarge
                        )
                        // monthNames is indexed by fromMonth. Every path that assigns fromMonth
                        // keeps it in 0 to 11: typed values are checked against 1 to 12, dropdown
                        // labels run 1 to 12, and presets read Calendar.MONTH.
                        Text(
                            text = "${monthNames[fromMonth]} $fromDay, $fromYear",
                            color = MaterialTheme.colorScheme.primary,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }

                    // Typed text is always stored, but the int state changes only when the value
                    // fits its range. Typing 0 or 32 in Day shows that text while fromDay keeps
                    // its last valid value. Day options are rebuilt from fromMaxDays, so April
                    // lists 1 to 30. Month dropdown labels are parsed up to " -", so "10 - Oct"
                    // gives 10, stored as 9.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Day Editable Box (Dropdowns for day-of-month bounded by month length)
                        EditableDateBox(
                            label = "Day",
                            textValue = fromDayText,
                            onTextChange = { newText ->
                                fromDayText = newText
                                newText.toIntOrNull()?.let { valInt ->
                                    if (valInt in 1..fromMaxDays) fromDay = valInt
                                }
                            },
                            modifier = Modifier.weight(1f),
                            options = (1..fromMaxDays).map { it.toString() },
                            onSelectOption = { value ->
                                value.toIntOrNull()?.let { valInt ->
                                    fromDay = valInt
                                    // The text is rewritten from the chosen int, so a dropdown
                                    // pick replaces any partly typed digits in the field.
                                    fromDayText = valInt.toString()
                                }
                            },
                            maxLength = 2
                        )

                        // Month Editable Box (Dropdowns for calendar Months 1-12 + direct inputs)
                        EditableDateBox(
                            label = "Month",
                            textValue = fromMonthText,
                            onTextChange = { newText ->
                                fromMonthText = newText
                                newText.toIntOrNull()?.let { valInt ->
                                    if (valInt in 1..12) fromMonth = valInt - 1
                                }
                            },
                            modifier = Modifier.weight(1f),
                            options = monthOptions,
                            onSelectOption = { value ->
                                val valNum = value.substringBefore(" -").trim().toIntOrNull() ?: 1
                                fromMonth = valNum - 1
                                fromMonthText = valNum.toString()
                            },
                            maxLength = 2
                        )

                        // Year Editable Box (Dropdowns for standard calendar years + direct entry)
                        EditableDateBox(
                            label = "Year",
                            textValue = fromYearText,
                            onTextChange = { newText ->
                                fromYearText = newText
                                if (newText.length == 4) {
                                    // The year is parsed only once all four digits are present, so
                                    // intermediate text such as "20" never sets fromYear. Typing
                                    // may go outside the six-year dropdown window but must stay
                                    // within 1900 to 2100. A new year feeds maxDaysInMonth on the
                                    // next composition, so February 29 moved to a non-leap year
                                    // becomes 28.
                                    newText.toIntOrNull()?.let { valInt ->
                                        if (valInt in 1900..2100) fromYear = valInt
                                    }
                                }
                            },
                            modifier = Modifier.weight(1f),
                            options = yearOptions,
                            onSelectOption = { value ->
                                value.toIntOrNull()?.let { valInt ->
                                    fromYear = valInt
                                    // Year dropdown entries come from yearOptions, which are all
                                    // four-digit numbers, so the parse always succeeds here.
                                    fromYearText = valInt.toString()
                                }
                            },
                            maxLength = 4
                        )
                    }
                }

                // To Date Editable Component
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The To section mirrors the From section but reads and writes only the to*
                    // states.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "To (End Date):",
                            color = MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelLarge
                        )
                        // The preview uses toMonth, which is held in 0 to 11 by the same checks as
                        // fromMonth.
                        Text(
                            text = "${monthNames[toMonth]} $toDay, $toYear",
                            color = MaterialTheme.colorScheme.primary,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }

                    // The To fields use the same rules as the From fields: stored text,
                    // range-checked int updates, and day options bounded by toMaxDays.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Day Editable Box
                        EditableDateBox(
                            label = "Day",
                            textValue = toDayText,
                            onTextChange = { newText ->
                                toDayText = newText
                                newText.toIntOrNull()?.let { valInt ->
                                    if (valInt in 1..toMaxDays) toDay = valInt
                                }
                            },
                            modifier = Modifier.weight(1f),
                            options = (1..toMaxDays).map { it.toString() },
                            onSelectOption = { value ->
                                value.toIntOrNull()?.let { valInt ->
                                    toDay = valInt
                                    // Text is taken from the selected int so the field matches the
                                    // dropdown choice.
                                    toDayText = valInt.toString()
                                }
                            },
                            maxLength = 2
                        )

                        // Month Editable Box
                        EditableDateBox(
                            label = "Month",
                            textValue = toMonthText,
                            onTextChange = { newText ->
                                toMonthText = newText
                                newText.toIntOrNull()?.let { valInt ->
                                    if (valInt in 1..12) toMonth = valInt - 1
                                }
                            },
                            modifier = Modifier.weight(1f),
                            options = monthOptions,
                            onSelectOption = { value ->
                                val valNum = value.substringBefore(" -").trim().toIntOrNull() ?: 1
                                toMonth = valNum - 1
                                toMonthText = valNum.toString()
                            },
                            maxLength = 2
                        )

                        // Year Editable Box
                        EditableDateBox(
                            label = "Year",
                            textValue = toYearText,
                            onTextChange = { newText ->
                                toYearText = newText
                                if (newText.length == 4) {
                                    // As with the From year, a To year is committed only at four
                                    // digits and within 1900 to 2100.
                                    newText.toIntOrNull()?.let { valInt ->
                                        if (valInt in 1900..2100) toYear = valInt
                                    }
                                }
                            },
                            modifier = Modifier.weight(1f),
                            options = yearOptions,
                            onSelectOption = { value ->
                                value.toIntOrNull()?.let { valInt ->
                                    toYear = valInt
                                    // Choosing a year here can shorten February, and the toDay
                                    // clamp above then applies on the next composition.
                                    toYearText = valInt.toString()
                                }
                            },
                            maxLength = 4
                        )
                    }
                }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    // Sync values from texts if they changed without lost/loss focus
                    val finalFromYear = fromYearText.toIntOrNull()?.coerceIn(1900, 2100) ?: fromYear
                    val finalFromMonth = fromMonthText.toIntOrNull()?.minus(1)?.coerceIn(0, 11) ?: fromMonth
                    val finalFromMaxDays = maxDaysInMonth(finalFromYear, finalFromMonth)
                    val finalFromDay = (fromDayText.toIntOrNull() ?: fromDay).coerceIn(1, finalFromMaxDays)

                    val finalToYear = toYearText.toIntOrNull()?.coerceIn(1900, 2100) ?: toYear
                    val finalToMonth = toMonthText.toIntOrNull()?.minus(1)?.coerceIn(0, 11) ?: toMonth
                    val finalToMaxDays = maxDaysInMonth(finalToYear, finalToMonth)
                    val finalToDay = (toDayText.toIntOrNull() ?: toDay).coerceIn(1, finalToMaxDays)

                    // Build date boundary milestones
                    val start = Calendar.getInstance().apply {
                        set(Calendar.YEAR, finalFromYear)
                        set(Calendar.MONTH, finalFromMonth)
                        set(Calendar.DAY_OF_MONTH, finalFromDay)
                        set(Calendar.HOUR_OF_DAY, 0)
                        set(Calendar.MINUTE, 0)
                        set(Calendar.SECOND, 0)
                        set(Calendar.MILLISECOND, 0)
                    }

                    val end = Calendar.getInstance().apply {
                        set(Calendar.YEAR, finalToYear)
                        set(Calendar.MONTH, finalToMonth)
                        set(Calendar.DAY_OF_MONTH, finalToDay)
                        set(Calendar.HOUR_OF_DAY, 23)
                        set(Calendar.MINUTE, 59)
                        set(Calendar.SECOND, 59)
                        set(Calendar.MILLISECOND, 999)
                    }

                    val min = minOf(start.timeInMillis, end.timeInMillis)
                    val max = maxOf(start.timeInMillis, end.timeInMillis)
                    onApplyRange(min, max)
                },
                shape = RoundedCornerShape(12.dp)
            ) {
                // Apply re-reads every text field and falls back to the int state only when the
                // text does not parse, such as an empty field. Years are coerced to 1900 to 2100,
                // so a short text like "20" becomes 1900. Month text 0 or 13 coerces to January or
                // December. The day is clamped to that month's length, so month text 2 with day
                // text 31 gives 28 or 29. Start is set to 00:00:00.000 and end to 23:59:59.999 in
                // the default time zone. minOf and maxOf make sure the first argument passed is
                // never after the second.
                Text("Apply Range")
            }
        },
        dismissButton = {
            OutlinedButton(
                onClick = onDismiss,
                shape = RoundedCornerShape(12.dp)
            ) {
                // Cancel calls the same onDismiss used for a tap outside the dialog.
                Text("Cancel")
            }
        }
    )
}

/**
 * A compact numeric field inside a bordered surface, with an optional dropdown. The caller owns
 * the text and receives every edit through onTextChange after non-digits are stripped and the
 * input is cut to maxLength. Pasting "12ab345" into a two-digit field passes "12". Only focus and
 * menu visibility live inside this box.
 */
@Composable
private fun EditableDateBox(
    label: String,
    textValue: String,
    onTextChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    options: List<String>? = null,
    onSelectOption: ((String) -> Unit)? = null,
    maxLength: Int = 2
) {
    // Updated by onFocusChanged on the text field. It drives the surface tint, border width and
    // colour, label colour and arrow tint.
    var isFocused by remember { mutableStateOf(false) }
    // Set to true by a tap on the surface or on the arrow. It is reset when the menu is dismissed
    // or an option is chosen.
    var expanded by remember { mutableStateOf(false) }
    // Lets a tap on the surface move focus into the text field when there is no dropdown.
    val focusRequester = remember { FocusRequester() }

    // TopStart alignment on the Box gives the DropdownMenu the box as its anchor.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // The surface click has no ripple. When options exist, a tap on the surface outside the
        // text field opens the menu instead of focusing the field, while a tap on the digits still
        // edits them directly.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) {
                    if (options != null) {
                        expanded = true
                    } else {
                        focusRequester.requestFocus()
                    }
                },
            shape = RoundedCornerShape(10.dp),
            color = if (isFocused) MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.2f) else MaterialTheme.colorScheme.surface,
            border = BorderStroke(
                width = if (isFocused) 1.5.dp else 1.dp,
                color = if (isFocused) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline.copy(alpha = 0.4f)
            )
        ) {
            // The text field is limited to 48dp for four-digit years and 26dp otherwise. It has a
            // 16dp minimum so an empty field stays tappable.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp, vertical = 7.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Field Label
                Text(
                    text = label,
                    color = if (isFocused) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1
                )

                Spacer(Modifier.height(3.dp))

                // Number and Arrow Dropdown Button Row
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Main Editable Numeric Content Area
                    BasicTextField(
                        value = textValue,
                        onValueChange = { newInput ->
                            val cleanInput = newInput.filter { it.isDigit() }.take(maxLength)
                            onTextChange(cleanInput)
                        },
                        modifier = Modifier
                            .focusRequester(focusRequester)
                            .onFocusChanged { isFocused = it.isFocused }
                            .widthIn(min = 16.dp, max = if (maxLength == 4) 48.dp else 26.dp),
                        textStyle = TextStyle(
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                        ),
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Number,
                            imeAction = ImeAction.Done
                        ),
                        singleLine = true,
                        cursorBrush = SolidColor(MaterialTheme.colorScheme.primary)
                    )

                    // The arrow is shown only when options are given, and its own click opens the
                    // same menu as the surface tap.
                    if (options != null) {
                        Spacer(Modifier.width(1.dp))
                        Icon(
                            imageVector = Icons.Filled.ArrowDropDown,
                            contentDescription = "Select ${label}",
                            modifier = Modifier
                                .size(18.dp)
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null
                                ) {
                                    expanded = true
                                },
                            tint = if (isFocused) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f)
                        )
                    }
                }
            }
        }

        // The menu is drawn only when both options and onSelectOption are provided. Its 240dp
        // height cap makes long lists, such as up to 31 days or twelve months, scroll.
        if (options != null && onSelectOption != null) {
            DropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false },
                modifier = Modifier.heightIn(max = 240.dp)
            ) {
                // An option is highlighted if it equals the field text, as for days and years. It
                // is also highlighted if it starts with the text followed by " -", as for month
                // labels. The " -" suffix keeps text "1" from matching "10 - Oct" or "11 - Nov".
                // An empty field highlights nothing.
                options.forEach { optionLabel ->
                    val isSelected = optionLabel == textValue || optionLabel.startsWith("$textValue -") || optionLabel.startsWith("0$textValue -")
                    // Selecting an item passes its full label to the caller, which does its own
                    // parsing, and then closes the menu.
                    DropdownMenuItem(
                        text = {
                            Text(
                                text = optionLabel,
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                                color = if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
                            )
                        },
                        onClick = {
                            onSelectOption(optionLabel)
                            expanded = false
                        }
                    )
                }
            }
        }
    }
}
