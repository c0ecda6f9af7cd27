package com.brinovex.freeway.onramp.ui;

import com.brinovex.citylibrary.utilities.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.RowFilter;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A row filter fed by a search field. It is re-applied to the filterable on every text change.
 */
public class JSearchRowFilter<M, I> extends RowFilter<M, I> {

	protected JSearchField field;
	protected String text;
	protected RowFilterable filterable;
	protected Pattern pattern;

	public JSearchRowFilter(JSearchField field, RowFilterable filterable) {
		this.field = field;
		this.filterable = filterable;
		field.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				fieldChanged();
			}
		});
		// Installed at once. The text is still null, so every row passes.
		filterable.setRowFilter(this);
	}

	private void fieldChanged() {
		text = field.getText();
		pattern = createPattern(text);
		filterable.setRowFilter(this);
	}

	protected Pattern createPattern(String text) {
		return simpleRegEx(text);
	}

	@Override
	public boolean include(Entry<? extends M, ? extends I> entry) {
		if (StringUtils.isEmpty(text))
			return true;
		else {
			for (int i = 0; i < entry.getValueCount(); i++) {
				Matcher m = pattern.matcher(entry.getStringValue(i));
				if (m.matches())
					return true;
			}
		}
		return false;
	}

	/**
	 * A leading "!" makes the rest a raw case-insensitive regex. Otherwise * means any run and ?
	 * means one character, e.g. "ab*c" becomes ".*ab.*c.*". Other characters keep their regex
	 * meaning. An invalid expression, e.g. one with an open bracket, is searched for as plain text.
	 */
	public static Pattern simpleRegEx(String text) {
		String expression = text;
		try {
			if (expression.startsWith("!"))
				return Pattern.compile(expression.substring(1),
						Pattern.CASE_INSENSITIVE);
			if (StringUtils.isEmpty(expression))
				return Pattern.compile(".*", Pattern.CASE_INSENSITIVE);
			expression = expression.replace("*", ".*");
			expression = expression.replace("?", ".");
			expression = ".*" + expression + ".*";
			return Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		} catch (PatternSyntaxException e) {
			return Pattern.compile(".*" + Pattern.quote(text) + ".*", Pattern.CASE_INSENSITIVE);
		}
	}

	public void doUpdate() {
		filterable.setRowFilter(this);
	}

}
