/*
 * Keeps the full text given to the view and, on the first draw after that text or the max lines
 * change, shows a shortened copy. It measures with StaticLayout at the inner width, cuts at the
 * end of the last allowed line, then drops whole words until the text plus an ellipsis fits.
 */
package garrovo.newsapp.cna;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows its text cut at its max lines, the last shown word followed by an
 * ellipsis.
 */
public class EllipsizingTextView extends TextView {
	private static final String ELLIPSIS = "\u2026";
	private String fullText;
	private boolean ellipsizing;
	private boolean stale;

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setMaxLines(int maxlines) {
		super.setMaxLines(maxlines);
		stale = true;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Skipped while the view sets its own cut text, so fullText keeps the uncut version and
		// the view is not marked stale again.
		if (!ellipsizing) {
			fullText = text.toString();
			stale = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (stale && fullText != null && getWidth() > 0) {
			ellipsize();
		}
		super.onDraw(canvas);
	}

	private void ellipsize() {
		int maxLines = getMaxLines();
		String shown = fullText;
		Layout layout = layoutOf(shown);
		if (maxLines > 0 && layout.getLineCount() > maxLines) {
			shown = fullText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
			// Stops once a single word is left, so that word is kept whole even if the ellipsis
			// then needs another line.
			while (layoutOf(shown + ELLIPSIS).getLineCount() > maxLines && shown.lastIndexOf(' ') > 0) {
				shown = shown.substring(0, shown.lastIndexOf(' ')).trim();
			}
			shown = shown + ELLIPSIS;
		}
		stale = false;
		if (!shown.equals(getText().toString())) {
			ellipsizing = true;
			setText(shown);
			ellipsizing = false;
		}
	}

	private Layout layoutOf(String text) {
		int width = Math.max(1, getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight());
		return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), false);
	}
}
