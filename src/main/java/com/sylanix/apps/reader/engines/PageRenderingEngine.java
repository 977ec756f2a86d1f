package com.sylanix.apps.reader.engines;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import com.sylanix.apps.reader.data.CommandVO;
import com.sylanix.apps.reader.data.PageVO;

import java.io.InputStream;

/**
 * Draws a page's commands in order. Each command moves down by the same step that
 * ChapterProcessingEngine counted for it, so the drawn page matches its layout.
 */
public class PageRenderingEngine {

	/**
	 * The paint is shared: each draw sets its size and colour, and renderPage leaves it at the
	 * page-number values.
	 */
	private Paint paint;
	private float lineSpacing;
	private float titleFontSize, headerFontSize, paraFontSize, pageHeadingFontSize;
	private float contentWidth;
	private int fontColor, secondColor;
	private float x, y;
	private boolean imagesExist;

	public PageRenderingEngine(Paint paint, float lineSpacing, float titleFontSize,
			float headerFontSize, float paraFontSize, float pageHeadingFontSize,
			float contentWidth, int fontColor, int secondColor, float x, float y,
			boolean imagesExist) {
		this.paint = paint;
		this.lineSpacing = lineSpacing;
		this.contentWidth = contentWidth;
		this.x = x;
		this.y = y;
		this.imagesExist = imagesExist;
		setFontSizes(titleFontSize, headerFontSize, paraFontSize, pageHeadingFontSize);
		setFontColor(fontColor, secondColor);
	}

	public void setFontSizes(float titleFontSize, float headerFontSize, float paraFontSize,
			float pageHeadingFontSize) {
		this.titleFontSize = titleFontSize;
		this.headerFontSize = headerFontSize;
		this.paraFontSize = paraFontSize;
		this.pageHeadingFontSize = pageHeadingFontSize;
	}

	public void setLineSpacing(float lineSpacing) {
		this.lineSpacing = lineSpacing;
	}

	public void setFontColor(int fontColor, int secondColor) {
		this.fontColor = fontColor;
		this.secondColor = secondColor;
	}

	/**
	 * Text is drawn on the baseline at the bottom of its line; the page number, "current/total",
	 * is centred at the bottom of the view, the canvas's clip.
	 */
	public void renderPage(PageVO page, Canvas canvas, Context context, int totalPages,
			int currentPage) {
		float top = y;
		for (CommandVO command : page.getCommands()) {
			switch (command.commandType) {
			case CHAPTER_TITLE:
				top = drawLine(canvas, command.script, titleFontSize, fontColor, top);
				break;
			case CHAPTER_PAGE_HEADING:
				top = drawLine(canvas, command.script, pageHeadingFontSize, secondColor, top);
				break;
			case HEADER1:
			case HEADER2:
			case HEADER3:
				top = drawLine(canvas, command.script, headerFontSize, fontColor, top);
				break;
			case IMAGE:
				// An image is half the content width high, 100 for a width of 200. Its step is
				// taken even when images are not drawn, so the steps match the layout's.
				float height = contentWidth * 0.5f;
				if (imagesExist) {
					drawImage(canvas, context, command.script, top, height);
				}
				top = top + height + lineSpacing;
				break;
			default:
				// paragraph, description, image credit and the blank NEW_LINE
				top = drawLine(canvas, command.script, paraFontSize, fontColor, top);
			}
		}
		paint.setTextSize(pageHeadingFontSize);
		paint.setColor(secondColor);
		String pageNumber = currentPage + "/" + totalPages;
		canvas.drawText(pageNumber, x + (contentWidth - paint.measureText(pageNumber)) / 2,
				canvas.getClipBounds().bottom - pageHeadingFontSize / 2, paint);
	}

	/**
	 * With font 16 and spacing 8, a line at top 0 has its baseline at 16 and the next line starts
	 * at 24.
	 */
	private float drawLine(Canvas canvas, String script, float fontSize, int color, float top) {
		// A null script, as for NEW_LINE, draws nothing but still takes the step.
		if (script != null) {
			paint.setTextSize(fontSize);
			paint.setColor(color);
			canvas.drawText(script, x, top + fontSize, paint);
		}
		return top + fontSize + lineSpacing;
	}

	/** The image keeps its aspect ratio, is centred, and is as high as the step counted for it. */
	private void drawImage(Canvas canvas, Context context, String path, float top, float height) {
		// Any failure to open or decode is logged and the page is drawn without the image, its
		// space still kept.
		try {
			InputStream stream = context.getAssets().open(path);
			Bitmap bitmap = BitmapFactory.decodeStream(stream);
			stream.close();
			// A 400 by 300 bitmap at height 100 in a 200-wide column is 133 wide and starts 33 in
			// from x.
			float width = Math.min(contentWidth, height * bitmap.getWidth() / bitmap.getHeight());
			float left = x + (contentWidth - width) / 2;
			canvas.drawBitmap(bitmap, null, new RectF(left, top, left + width, top + height), paint);
		} catch (Exception e) {
			Log.e("PageRenderingEngine", "Image not drawn: " + path, e);
		}
	}
}
