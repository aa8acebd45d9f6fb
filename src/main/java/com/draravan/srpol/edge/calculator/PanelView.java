/*
 * Runs a calculator keypad as a cocktail bar panel and keeps the typed expression and its result
 * in two text views. Each key press edits the expression text, then passes it through
 * ExpressionFormatter and restyles it character by character. Equals closes open brackets,
 * converts locale separators and E notation into plain calculator input, evaluates it with
 * CalculatorLogic, shows the result and broadcasts the expression to CocktailProvider for history.
 * Results sent back in a bundle are inserted into the expression. setupKeyboard must run before
 * any click is handled, because it sets the separators and key maps that every branch of onClick
 * reads.
 */
package com.draravan.srpol.edge.calculator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.cocktailbar.SemAbsCocktailLoadablePanel;
import com.sec.android.app.common.utils.CommonUtils;
import com.sec.android.app.popupcalculator.CalculatorLogic;
import com.sec.android.app.popupcalculator.SyntaxException;
import com.sec.android.app.popupcalculator.TextLogic;

import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance is the click listener for every key and for the result view, and onClick branches
 * on the view id.
 */
public class PanelView extends SemAbsCocktailLoadablePanel implements View.OnClickListener {

	private static final String TAG = "CalculatorPanel" + PanelView.class.getSimpleName();
	private TextView mResult;
	private TextView mExpression;
	/**
	 * Both separators come from the Latin-number locale in setupKeyboard; they are used to parse
	 * typed text and to strip grouping before length checks.
	 */
	private char mDecimalSeparator;
	private char mGroupingSeparator;
	protected Context mContext;
	protected Context mCocktailContext;

	// root dependencies
	private FrameLayout mRootViews;
	private Button mBracketButton;
	private Button mPercentButton;
	private Button mEqualsButton;
	private ImageButton mClearButton;
	private Button mPlusMinusButton;
	private ImageButton mDeleteButton;


	/**
	 * Maps a key id to the character it appends: the ten digits, the four operators and the locale
	 * decimal separator.
	 */
	private Map<Integer, Character> mKeySymbolMap = new HashMap<Integer, Character>();
	/**
	 * Holds the digit keys only. A digit pressed while a result is shown starts a new expression,
	 * while other symbol keys continue from the result.
	 */
	private Map<Integer, Character> mClearKeySymbolMap = new HashMap<Integer, Character>();
	private Toast mWarningToast;
	/**
	 * Holds the last expression broadcast to history. parseExpression skips sending when the new
	 * one is equal, so pressing equals twice records it once; it is reset when the history is
	 * cleared.
	 */
	private String mLastSavedExpression = null;

	/**
	 * The cocktail context is handed to CommonUtils, which showToast relies on when it builds
	 * toasts, before the layout is inflated.
	 */
	public PanelView(Context context, Context cocktailContext) {
		super(context, cocktailContext);

		mContext = context;
		mCocktailContext = cocktailContext;
		CommonUtils.setsCocktailContext(mCocktailContext);
		mRootViews = new FrameLayout(mContext);

		initView();
	}

	/**
	 * removeAllViews comes first so a repeated call replaces the layout instead of stacking a
	 * second copy into the same root.
	 */
	protected void initView() {
		Log.d(TAG, "initView");
		mRootViews.removeAllViews();
		LayoutInflater.from(mContext).inflate(R.layout.panel_view, mRootViews);

		setupKeyboard(mRootViews);

		mResult = mRootViews.findViewById(R.id.result);
		if (mResult != null) {
			mResult.setOnClickListener(this);
		}

		mExpression = mRootViews.findViewById(R.id.expression);

		// Scrolling lets a long, multi-line expression move inside its view.
		mExpression.setMovementMethod(new ScrollingMovementMethod());
	}

	public View getView() {
		Log.d(TAG, "getView");

		return mRootViews;
	}

	public void onCreate() {
		Log.d(TAG, "onCreate");
	}

	public void onDestroy() {
		Log.d(TAG, "onDestroy");
	}

	/**
	 * Binds keys in the inflated layout; any key missing from the layout is simply left without a
	 * listener.
	 */
	private void setupKeyboard(View root) {

		if (root == null) {
			Log.e(TAG, "setupKeyboard : root=null");
			return;
		}

		// Separators come from the Latin-number locale so they match the ASCII digits that the
		// keys insert.
		DecimalFormatSymbols sym = new DecimalFormatSymbols(ExpressionUtils.getLatinNumberLocale());
		mDecimalSeparator = sym.getDecimalSeparator();
		mGroupingSeparator = sym.getGroupingSeparator();

		mKeySymbolMap = new HashMap<Integer, Character>();
		mKeySymbolMap.put(R.id.btn_key_0, '0');
		mKeySymbolMap.put(R.id.btn_key_1, '1');
		mKeySymbolMap.put(R.id.btn_key_2, '2');
		mKeySymbolMap.put(R.id.btn_key_3, '3');
		mKeySymbolMap.put(R.id.btn_key_4, '4');
		mKeySymbolMap.put(R.id.btn_key_5, '5');
		mKeySymbolMap.put(R.id.btn_key_6, '6');
		mKeySymbolMap.put(R.id.btn_key_7, '7');
		mKeySymbolMap.put(R.id.btn_key_8, '8');
		mKeySymbolMap.put(R.id.btn_key_9, '9');

		mKeySymbolMap.put(R.id.btn_key_add, '+');
		mKeySymbolMap.put(R.id.btn_key_decimal_separator, mDecimalSeparator);
		mKeySymbolMap.put(R.id.btn_key_subtract, '-');
		mKeySymbolMap.put(R.id.btn_key_multiply, Constants.MULTIPLY);
		mKeySymbolMap.put(R.id.btn_key_divide, Constants.DIVIDE);

		// used when clearing result
		mClearKeySymbolMap.put(R.id.btn_key_0, '0');
		mClearKeySymbolMap.put(R.id.btn_key_1, '1');
		mClearKeySymbolMap.put(R.id.btn_key_2, '2');
		mClearKeySymbolMap.put(R.id.btn_key_3, '3');
		mClearKeySymbolMap.put(R.id.btn_key_4, '4');
		mClearKeySymbolMap.put(R.id.btn_key_5, '5');
		mClearKeySymbolMap.put(R.id.btn_key_6, '6');
		mClearKeySymbolMap.put(R.id.btn_key_7, '7');
		mClearKeySymbolMap.put(R.id.btn_key_8, '8');
		mClearKeySymbolMap.put(R.id.btn_key_9, '9');

		// The symbol keys get their listener through the map; the remaining keys below are bound
		// one by one.
		for (int id : mKeySymbolMap.keySet()) {
			Button b = root.findViewById(id);
			if (b != null) {
				b.setOnClickListener(this);
			}
		}

		mEqualsButton = root.findViewById(R.id.btn_key_equals);
		if (mEqualsButton != null) {
			mEqualsButton.setOnClickListener(this);
		}

		mClearButton = root.findViewById(R.id.btn_key_clear);
		if (mClearButton != null) {
			mClearButton.setOnClickListener(this);
		}

		mDeleteButton = root.findViewById(R.id.btn_key_delete);
		if (mDeleteButton != null) {
			mDeleteButton.setOnClickListener(this);
		}

		mPercentButton = root.findViewById(R.id.btn_key_percent);
		if (mPercentButton != null) {
			mPercentButton.setOnClickListener(this);
		}

		mBracketButton = root.findViewById(R.id.btn_key_bracket);
		if (mBracketButton != null) {
			mBracketButton.setOnClickListener(this);
		}

		mPlusMinusButton = root.findViewById(R.id.btn_key_plus_minus);
		if (mPlusMinusButton != null) {
			mPlusMinusButton.setOnClickListener(this);
		}

		((Button) root.findViewById(R.id.btn_key_decimal_separator)).setText(String.valueOf(mDecimalSeparator));
	}

	/**
	 * Handles bundles sent to the panel: a chosen history value to insert, or a flag saying the
	 * history was cleared. An empty bundle does nothing.
	 */
	public void onReceiveContentInfo(Bundle data) {
		Log.d(TAG, "onReceiveContentInfo");

		if (data.isEmpty()) {
			return;
		}
		if (data.containsKey(Constants.EXTRA_RESULT)) {
			Double historyValue = data.getDouble(Constants.EXTRA_RESULT);
			// Grouping separators are removed so the value goes in as plain digits, the same form
			// typed input has.
			String historyValueString = ExpressionFormatter.formatDoubleToString(historyValue).replace(String.valueOf(mGroupingSeparator), "");
			Log.d(TAG, "onReceiveContentInfo historyValue " + historyValue + " historyValueString " + historyValueString);
			String expression = String.valueOf(mExpression.getText()).replace("\n", "");
			int lastArithmeticSignIndex = ExpressionUtils.lastArithmeticSignIndex(expression);

			// If the expression is empty or ends in an arithmetic sign, the value becomes the next
			// operand, with a multiply sign first after a percent. Otherwise both lines are
			// cleared and the value starts a new expression.
			if (expression.length() == 0 || lastArithmeticSignIndex == (expression.length() - 1)) {

				if (isLastExpressionCharacterAPercent()) {
					mExpression.append(String.valueOf(Constants.MULTIPLY));
				}
				mExpression.append(historyValueString);
				formatExpressionText(String.valueOf(mExpression.getText()));

			} else {
				mExpression.setText(null);
				mResult.setText(null);
				mExpression.append(historyValueString);
				formatExpressionText(String.valueOf(mExpression.getText()));
			}
		}
		if (data.containsKey(Constants.EXTRA_HISTORY_CLEARED)) {
			boolean cleared = data.getBoolean(Constants.EXTRA_HISTORY_CLEARED, false);
			Log.d(TAG, "onReceiveContentInfo: historyCleared=" + cleared);

			// After the history is cleared, forgetting the saved expression lets the same
			// expression be recorded again.
			if (cleared) {
				mLastSavedExpression = null;
			}
		}
	}

	/**
	 * Returns char 0 for a missing or empty expression. That value is not a digit, ')' or '%', so
	 * every predicate built on it answers false.
	 */
	private char getLastCharacter() {
		if (mExpression == null || TextUtils.isEmpty(mExpression.getText())) {
			return 0;
		}

		return mExpression.getText().charAt(mExpression.getText().length() - 1);
	}

	private boolean isLastExpressionCharacterADigit() {
		return Character.isDigit(getLastCharacter());
	}

	private boolean isLastExpressionCharacterARightBracket() {
		return getLastCharacter() == ')';
	}

	private boolean isLastExpressionCharacterAPercent() {
		return getLastCharacter() == '%';
	}

	/**
	 * A minus is allowed on an empty expression, or when the character before the last one is a
	 * digit. For "12+" the check sees '2' and allows it; "+" alone or "3." is refused.
	 */
	private boolean isAllowNegativeSignInput() {
		if (mExpression == null) {
			return false;
		}

		if (TextUtils.isEmpty(mExpression.getText())) {
			return true;
		}

		int length = mExpression.getText().length();
		if (mExpression.getText().charAt(length - 1) == mDecimalSeparator) {
			return false;
		}

		if (length > 1) {
			return Character.isDigit(mExpression.getText().charAt(length - 2));
		}

		return false;
	}

	/**
	 * Evaluates whatever mExpression currently holds. On a syntax error it shows a toast and
	 * leaves both the result and the history untouched.
	 */
	private void parseExpression() {
		if (mExpression == null || TextUtils.isEmpty(mExpression.getText())) {
			Log.e(TAG, "parseExpression : Invalid expression");
			return;
		}

		String expressionString = String.valueOf(mExpression.getText());
		Log.d(TAG, "parseExpression: expressionString=" + expressionString);

		double result;
		CalculatorLogic calculator = new CalculatorLogic();
		String expressionForCalculation = null;

		try {
			// E notation is rewritten as a power of ten, for example "2E-5" becomes "2×(10^(-5))".
			// Then the locale separators are converted.
			expressionForCalculation = stripRegionals(stripENotation(expressionString));
			Log.d(TAG, "parseExpression: expressionForCalculation=" + expressionForCalculation);

			result = calculator.calculate(expressionForCalculation);

		} catch (SyntaxException se) {
			Log.e(TAG, "parseExpression: " + se.getErrorMessage(mContext), se);
			showToast(se.getErrorMessage(mContext));

			return;
		}

		Log.d(TAG, "parseExpression: result=" + result);
		String resultString = ExpressionFormatter.formatDoubleToString(result);

		if (mResult != null) {
			setResultText(resultString);
		}

		// The comparison uses the converted calculation string, which is also the form sent to
		// history.
		if (!TextUtils.equals(expressionForCalculation, mLastSavedExpression)) {
			sendToHistory(expressionForCalculation, result);
		}
	}

	/**
	 * Copies the runs between separators, drops grouping marks and replaces the decimal mark with
	 * '.'. With ',' as decimal and '.' as grouping, "1.234,5" appends "1", then "234" and '.',
	 * then "5", which gives "1234.5".
	 */
	private String stripRegionals(String expressionString) {
		if (TextUtils.isEmpty(expressionString)) {
			return expressionString;
		}
		StringBuilder strippedString = new StringBuilder(expressionString.length());

		int oldPoint = 0;
		for (int i = 0; i < expressionString.length(); i++) {
			if (expressionString.charAt(i) == mDecimalSeparator || expressionString.charAt(i) == mGroupingSeparator) {
				strippedString.append(expressionString.substring(oldPoint, i));
				oldPoint = i + 1;
				if (expressionString.charAt(i) == mDecimalSeparator) {
					strippedString.append('.');
				}
			}
		}
		strippedString.append(expressionString.substring(oldPoint, expressionString.length()));

		return strippedString.toString();
	}

	private String stripENotation(String expressionString) {
		if (TextUtils.isEmpty(expressionString)) {
			return expressionString;
		}

		return expressionString.replaceAll("E([+-]?\\d+)", "\u00d7(10^($1))");
	}

	/**
	 * mLastSavedExpression is updated before the broadcast so the duplicate check in
	 * parseExpression sees this expression at once.
	 */
	private void sendToHistory(String expression, double result) {
		Log.d(TAG, "sendToHistory : expression=" + expression +
				" result=" + String.valueOf(result));

		Intent intent = new Intent(mContext, CocktailProvider.class);
		intent.setAction(Constants.ACTION_ADD_TO_HISTORY);
		intent.putExtra(Constants.EXTRA_EXPRESSION, expression);
		intent.putExtra(Constants.EXTRA_RESULT, result);

		mLastSavedExpression = expression;
		mContext.sendBroadcast(intent);
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}

		// Symbol keys: first the result line is resolved, then the symbol is accepted only if it
		// fits after the current last character.
		if (mKeySymbolMap.containsKey(v.getId()) && mExpression != null) {

			if (mResult != null && mResult.length() > 0 && mClearKeySymbolMap.containsKey(v.getId())) {
				mExpression.setText(null);
			} else if (mResult != null && mResult.length() > 0) {
				// While a result is shown, the keys that do not clear it carry on from the result
				// text. Either way the result line is emptied.
				mExpression.setText(mResult.getText());
			}
			if (mResult != null) {
				mResult.setText(null);
			}

			char symbol = mKeySymbolMap.get(v.getId());

			// The && operators bind tighter than ||. A digit is refused only after ')'; anything
			// may follow a digit; an operator or separator may follow ')' or '%'; a minus may
			// follow where isAllowNegativeSignInput permits. On empty text, '-' is accepted and
			// '+' is not.
			if (Character.isDigit(symbol) && !isLastExpressionCharacterARightBracket()
					|| isLastExpressionCharacterADigit()
					|| !Character.isDigit(symbol) &&
					(isLastExpressionCharacterARightBracket() || isLastExpressionCharacterAPercent())
					|| (symbol == '-' && isAllowNegativeSignInput())) {

				// The current number is the text from the last arithmetic sign on, with newlines
				// and grouping removed.
				String expression = String.valueOf(mExpression.getText()).replace("\n", "").replace(String.valueOf(mGroupingSeparator), "");
				int lastArithmeticSignIndex = ExpressionUtils.lastArithmeticSignIndex(expression);
				// allow only one decimal separator in the current number
				String numberInput = expression.substring(lastArithmeticSignIndex > 0 ? lastArithmeticSignIndex : 0, expression.length());
				int checkComma = numberInput.lastIndexOf(mDecimalSeparator);
				// This refuses a second separator in one number: in "3+1.5" the number part "+1.5"
				// already has '.' at index 3, so another '.' returns without change.
				if (symbol == mDecimalSeparator && checkComma > 0) {
					return;
				}
				// A digit after a percent gets an implicit multiply, so "50%" followed by '2'
				// becomes "50%×2".
				if (isLastExpressionCharacterAPercent() && Character.isDigit(symbol)) {
					mExpression.append(String.valueOf(Constants.MULTIPLY));
				}
				// The length counted runs from the last sign to the end. A digit beyond
				// MAX_INPUT_NUMBER_LENGTH shows a warning instead of being appended, but operators
				// still go in.
				if ((expression.length() - lastArithmeticSignIndex) > Constants.MAX_INPUT_NUMBER_LENGTH && Character.isDigit(symbol)) {
					showToast(mContext.getResources().getString(R.string.maximum_input_number_limit, Constants.MAX_INPUT_NUMBER_LENGTH));
				} else {
					mExpression.append(String.valueOf(symbol));
					formatExpressionText(String.valueOf(mExpression.getText()));
				}
			}
		} else if (v.getId() == R.id.btn_key_clear) {

			if (mExpression != null) {
				mExpression.setText(null);
			}

			if (mResult != null) {
				mResult.setText(null);
			}

		} else if (v.getId() == R.id.btn_key_delete) {

			// Removes one character, then reformats so the grouping and line breaks match the
			// shorter text.
			if (mExpression != null && !TextUtils.isEmpty(mExpression.getText())) {
				mExpression.setText(mExpression.getText().subSequence(0, mExpression.getText().length() - 1));
				formatExpressionText(String.valueOf(mExpression.getText()));
			}

			if (mResult != null) {
				mResult.setText(null);
			}

		} else if (v.getId() == R.id.btn_key_equals) {

			// Equals works only when the text ends in an operand. Missing ')' are added through
			// the formatter, so if the formatter refuses the text, the unclosed text is what gets
			// evaluated.
			if (isLastExpressionCharacterADigit() ||
					isLastExpressionCharacterARightBracket() ||
					isLastExpressionCharacterAPercent()) {
				StringBuilder builder = new StringBuilder(mExpression.getText());
				TextLogic.closeParenthesis(builder);

				formatExpressionText(String.valueOf(builder));
				parseExpression();
			}

		} else if (v.getId() == R.id.btn_key_percent) {

			// Percent must follow a number or ')'. If a result is shown, it continues from that
			// result.
			if (isLastExpressionCharacterADigit() ||
					isLastExpressionCharacterARightBracket()) {
				if (mResult != null && mResult.length() > 0) {
					mExpression.setText(mResult.getText());
				}
				mExpression.append(String.valueOf('%'));
				formatExpressionText(String.valueOf(mExpression.getText()));
				if (mResult != null) {
					mResult.setText(null);
				}
			}

		} else if (v.getId() == R.id.btn_key_bracket) {

			// After an operand, the key closes a bracket when isMatchForRightBracket allows it;
			// otherwise it opens "×(" as an implicit multiply. In any other case it opens '(',
			// except right after a decimal separator.
			if (isLastExpressionCharacterADigit() ||
					isLastExpressionCharacterARightBracket() ||
					isLastExpressionCharacterAPercent()) {
				if (ExpressionUtils.isMatchForRightBracket(String.valueOf(mExpression.getText()))) {
					mExpression.append(String.valueOf(')'));
				} else {
					mExpression.append(String.valueOf(Constants.MULTIPLY));
					mExpression.append(String.valueOf('('));
				}
			} else {

				String expression = String.valueOf(mExpression.getText()).replace("\n", "").replace(String.valueOf(mGroupingSeparator), "");
				if (expression.length() > 0 && mDecimalSeparator == expression.charAt(expression.length() - 1)) {
					return;
				}
				mExpression.append(String.valueOf('('));
			}
			if (mResult != null) {
				mResult.setText(null);
			}

			formatExpressionText(String.valueOf(mExpression.getText()));

		} else if (v.getId() == R.id.btn_key_plus_minus) {

			// The sign toggle works on the last number; a shown result first becomes the
			// expression.
			if (mResult != null && mResult.length() > 0) {
				mExpression.setText(mResult.getText());
			}
			StringBuilder strBuilder = new StringBuilder(String.valueOf(mExpression.getText()).replace("\n", "").replace(String.valueOf(mGroupingSeparator), ""));
			Log.w(TAG, "length =" + strBuilder.length());
			int digitStartPos = strBuilder.length();

			// Scans back over digits and separators. digitStartPos ends at the index where the
			// last number starts: 0 if the whole text is the number, the text length if it ends in
			// a non-number character.
			for (int i = (strBuilder.length() - 1); i >= 0; i--) {
				if (Character.isDigit(strBuilder.charAt(i)) || mDecimalSeparator == strBuilder.charAt(i)) {
					digitStartPos = 0;
					continue;
				} else {
					digitStartPos = i + 1;
					break;
				}
			}
			Log.w(TAG, "digitStartPos =" + digitStartPos);
			// If the number is already preceded by PLUS_MINUS, that sign and the '(' before it are
			// removed. For example, "5×(" followed by the sign and "3" becomes "5×3".
			if (digitStartPos > 1 && (strBuilder.charAt(digitStartPos - 1)) == Constants.PLUS_MINUS) {
				strBuilder.delete(digitStartPos - 2, digitStartPos);
			} else {
				// With no trailing number after ')' or '%', a multiply sign is inserted first.
				// Then '(' and the sign go before the number, so "12+7" becomes "12+(" followed by
				// the sign and "7".
				if (digitStartPos == strBuilder.length() && (isLastExpressionCharacterARightBracket() ||
						isLastExpressionCharacterAPercent())) {
					strBuilder.insert(digitStartPos++, String.valueOf(Constants.MULTIPLY));
				}
				strBuilder.insert(digitStartPos++, String.valueOf('('));
				strBuilder.insert(digitStartPos, String.valueOf(Constants.PLUS_MINUS));
			}

			if (mResult != null) {
				mResult.setText(null);
			}
			formatExpressionText(String.valueOf(strBuilder));

		} else if (v.getId() == R.id.result) {
			if (!TextUtils.isEmpty(mResult.getText())) {
				Intent intent = new Intent(mContext, CocktailProvider.class);
				intent.setAction(Constants.ACTION_SEND_RESULT);
				intent.putExtra(Constants.EXTRA_SEND_TO_CLIPBOARD, true);
				intent.putExtra(Constants.EXTRA_RESULT, String.valueOf(mResult.getText()));

				mContext.sendBroadcast(intent);
			}
		}
	}

	/**
	 * The formatter lays the text out for the expression view. A null result, or one containing a
	 * blank line, leaves the current text unchanged.
	 */
	private void formatExpressionText(String expression) {

		String formatResult = ExpressionFormatter.formatExpressionText(expression, mExpression);

		if (formatResult != null && !formatResult.contains("\n\n")) {
			mExpression.setText(adjustExpressionStyle(formatResult));
		}
	}

	private boolean isOperator(char c) {
		char[] operator = Constants.ARITHMETIC_STR;
		for (char i : operator) {
			if (c == i) return true;
		}
		return false;
	}

	/**
	 * Gives each non-newline character its own span: the sign style for characters in
	 * Constants.ARITHMETIC_STR and the number style for all others.
	 */
	public SpannableStringBuilder adjustExpressionStyle(String str) {

		SpannableStringBuilder style = new SpannableStringBuilder(str);
		int length = style.length();
		char charExp;

		if (length <= 0) {
			return style;
		}

		for (int i = 0; i < length; i++) {

			charExp = style.charAt(i);

			if (charExp == '\n') continue;

			if (isOperator(charExp)) {
				style.setSpan(new TextAppearanceSpan(mContext, R.style.CalculatorExpressionSign), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				style.setSpan(new TextAppearanceSpan(mContext, R.style.CalculatorExpressionNumber), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		return style;
	}

	/**
	 * Picks the long style when the text is wider than the view's content width, which is the
	 * measured width minus padding. An empty string leaves the result view unchanged.
	 */
	private void setResultText(String resultString) {
		SpannableStringBuilder style = new SpannableStringBuilder(resultString);
		if (style.length() <= 0) {
			return;
		}
		float widthMax = mResult.getMeasuredWidth() - mResult.getPaddingLeft() - mResult.getPaddingRight();

		if (mResult.getPaint().measureText(resultString) > widthMax) {
			style.setSpan(new TextAppearanceSpan(mContext, R.style.CalculatorResultLong), 0, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			style.setSpan(new TextAppearanceSpan(mContext, R.style.CalculatorResultNormal), 0, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		mResult.setText(style);
	}

	/**
	 * A single toast is reused and only its text is replaced, so repeated warnings update one
	 * toast rather than queueing new ones.
	 */
	private void showToast(String message) {
		if (mWarningToast == null) {
			mWarningToast = CommonUtils.makeToastAsCocktailContext(message, Toast.LENGTH_SHORT);
		} else {
			mWarningToast.setText(message);
		}

		mWarningToast.show();
	}
}
