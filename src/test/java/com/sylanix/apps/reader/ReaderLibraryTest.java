/*
 * Checks the reader library from three sides. The parser tests read chapters from the
 * bml/part1.bml asset through BookMLHandler. The layout tests build chapters by hand and run them
 * through ChapterProcessingEngine on a 200 by 200 page with 8 points of spacing. The rendering
 * test captures every drawText call and checks each baseline and colour against a trace of the
 * steps PageRenderingEngine takes.
 */
package com.sylanix.apps.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.sylanix.apps.reader.data.BMLChapter;
import com.sylanix.apps.reader.data.BMLImg;
import com.sylanix.apps.reader.data.BMLPara;
import com.sylanix.apps.reader.data.BMLParaNewLine;
import com.sylanix.apps.reader.data.BMLTag;
import com.sylanix.apps.reader.data.ChapterVO;
import com.sylanix.apps.reader.data.CommandVO;
import com.sylanix.apps.reader.data.CommandVO.COMMAND_TYPE;
import com.sylanix.apps.reader.data.PageVO;
import com.sylanix.apps.reader.engines.ChapterProcessingEngine;
import com.sylanix.apps.reader.engines.PageRenderingEngine;
import com.sylanix.apps.reader.handler.BookMLHandler;
import com.sylanix.apps.reader.utils.BookMLParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The reader library's rules: parsing, layout and drawing. */
@RunWith(RobolectricTestRunner.class)
public class ReaderLibraryTest {

    /**
     * A fresh handler per call; the parser is told the chapter to read, and the handler's chapter
     * is the result.
     */
    private BMLChapter parse(int chapter) throws Exception {
        BookMLHandler handler = new BookMLHandler(chapter);
        new BookMLParser("bml/part1.bml", RuntimeEnvironment.getApplication().getAssets()).parse(handler, chapter);
        return handler.bmlChapter;
    }

    @Test
    public void parserReadsOnlyTheAskedChapter() throws Exception {
        BMLChapter chapter = parse(2);
        // These values come from the bundled asset, so changing that file changes them.
        assertEquals("வாழ்க்கை வரலாறு", chapter.getTitle());
        assertNull(chapter.getDescription());
        List<BMLTag> contents = chapter.getContents();
        assertEquals(4, contents.size());
        assertEquals("portrait.png", contents.get(1).getScript());
        assertEquals("படம்: மாதிரி ஓவியம்", ((BMLImg) contents.get(1)).getCopyRightReference());
    }

    @Test
    public void parserTellsParagraphsFromTheirFollowingLines() throws Exception {
        List<BMLTag> contents = parse(1).getContents();
        int paras = 0, lines = 0;
        for (BMLTag tag : contents) {
            // BMLParaNewLine is checked first, so a tag counts once even if it is also a BMLPara.
            if (tag instanceof BMLParaNewLine) {
                lines++;
            } else if (tag instanceof BMLPara) {
                paras++;
            }
        }
        assertEquals(6, paras);
        assertEquals(6, lines);
        assertTrue(contents.get(4) instanceof BMLParaNewLine);
        assertFalse(contents.get(3) instanceof BMLParaNewLine);
    }

    @Test
    public void imageCreditAfterTextIsDropped() {
        BookMLHandler handler = new BookMLHandler(1);
        handler.onPara("text");
        // A credit with no image before it is dropped, while the one after the image is attached
        // to it, so only two tags remain.
        handler.onImgCr("credit");
        handler.onImg("a.png");
        handler.onImgCr("photo");
        assertEquals(2, handler.bmlChapter.getContents().size());
        assertEquals("text", handler.bmlChapter.getContents().get(0).getScript());
        assertEquals("photo", ((BMLImg) handler.bmlChapter.getContents().get(1)).getCopyRightReference());
    }

    private static final float WIDTH = 200, HEIGHT = 200, FONT = 16, SPACING = 8;

    private Paint paint() {
        Paint paint = new Paint();
        paint.setTextSize(FONT);
        return paint;
    }

    private ChapterVO layOut(BMLChapter chapter) {
        return new ChapterProcessingEngine(paint(), WIDTH, HEIGHT, 24, 20, FONT, 12, SPACING)
                .processChapter(chapter, "images/");
    }

    private static String words(int count) {
        // For example, words(3) gives "word word word".
        return String.join(" ", Collections.nCopies(count, "word"));
    }

    private static List<COMMAND_TYPE> types(PageVO page) {
        List<COMMAND_TYPE> types = new ArrayList<>();
        for (CommandVO command : page.getCommands()) {
            types.add(command.commandType);
        }
        return types;
    }

    @Test
    public void linesWrapAtTheWidthAndFullLinesAreJustified() {
        BMLChapter chapter = new BMLChapter(1);
        chapter.setTitle("Title");
        chapter.getContents().add(new BMLPara(words(20)));
        List<CommandVO> commands = layOut(chapter).getPages().get(0).getCommands();
        Paint paint = paint();
        List<String> lines = new ArrayList<>();
        for (CommandVO command : commands) {
            if (command.commandType == COMMAND_TYPE.PARAGRAPH) {
                lines.add(command.script);
            }
        }
        assertTrue(lines.size() > 2);
        int wordCount = 0;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            // Splitting on runs of spaces ignores the padding, so the total of 20 shows no word
            // was lost or repeated.
            wordCount += line.split(" +").length;
            // Padding is collapsed first, so this checks the natural width against the 200-point
            // line.
            assertTrue(line, paint.measureText(line.replaceAll(" +", " ")) <= WIDTH);
            // every line but the last is spread with extra spaces to the full width
            assertEquals(line, i < lines.size() - 1, line.contains("  "));
        }
        assertEquals(20, wordCount);
    }

    @Test
    public void paragraphGapsFollowParagraphsButNotTheLinesBeforeALineBreak() {
        BMLChapter chapter = new BMLChapter(1);
        chapter.setTitle("T");
        chapter.getContents().add(new BMLPara("first"));
        chapter.getContents().add(new BMLParaNewLine("second"));
        chapter.getContents().add(new BMLPara("third"));
        // "first" gets no gap because a line break follows it, while "second" and "third" each end
        // their paragraph and get one.
        assertEquals(List.of(COMMAND_TYPE.CHAPTER_TITLE, COMMAND_TYPE.NEW_LINE,
                COMMAND_TYPE.PARAGRAPH, COMMAND_TYPE.PARAGRAPH, COMMAND_TYPE.NEW_LINE,
                COMMAND_TYPE.PARAGRAPH, COMMAND_TYPE.NEW_LINE), types(layOut(chapter).getPages().get(0)));
    }

    @Test
    public void pagesBreakWhenFullAndStartWithTheCutPageHeading() {
        BMLChapter chapter = new BMLChapter(1);
        chapter.setTitle("T");
        chapter.setPageHeading("A page heading of more than thirty-two letters");
        for (int i = 0; i < 12; i++) {
            chapter.getContents().add(new BMLPara("line " + i));
        }
        List<PageVO> pages = layOut(chapter).getPages();
        assertTrue(pages.size() > 2);
        float y = 0;
        for (CommandVO command : pages.get(0).getCommands()) {
            // Adds each command's step again: 24 plus spacing for the title, 16 plus spacing for
            // the rest.
            y += (command.commandType == COMMAND_TYPE.CHAPTER_TITLE ? 24 : FONT) + SPACING;
        }
        // One extra spacing is allowed, because the last line's trailing gap may run past the
        // page.
        assertTrue(y <= HEIGHT + SPACING);
        for (PageVO page : pages.subList(1, pages.size())) {
            CommandVO heading = page.getCommands().get(0);
            assertEquals(COMMAND_TYPE.CHAPTER_PAGE_HEADING, heading.commandType);
            // The long heading is cut to its first 29 characters plus "..", giving 31, and a short
            // heading stays whole.
            assertEquals("A page heading of more than t..", heading.script);
        }
        chapter.setPageHeading("Short heading");
        assertEquals("Short heading", layOut(chapter).getPages().get(1).getCommands().get(0).script);
    }

    /** Records where each text is drawn. */
    private static class RecordingCanvas extends Canvas {
        /**
         * One entry in each list per drawText call, in call order.
         */
        final List<String> texts = new ArrayList<>();
        final List<Float> baselines = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();

        RecordingCanvas() {
            // The 300-point bitmap sets the clip's bottom, so the page number baseline is 300
            // minus 12/2, which is 294.
            super(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            baselines.add(y);
            colors.add(paint.getColor());
        }
    }

    @Test
    public void rendererStepsDownAsTheLayoutCountedAndNumbersThePage() {
        PageVO page = new PageVO();
        page.addCommand(new CommandVO("heading", COMMAND_TYPE.CHAPTER_PAGE_HEADING));
        page.addCommand(new CommandVO("header", COMMAND_TYPE.HEADER1));
        page.addCommand(new CommandVO(null, COMMAND_TYPE.NEW_LINE));
        page.addCommand(new CommandVO("para", COMMAND_TYPE.PARAGRAPH));
        page.addCommand(new CommandVO("images/none.png", COMMAND_TYPE.IMAGE));
        page.addCommand(new CommandVO(null, COMMAND_TYPE.IMAGE_CR));
        page.addCommand(new CommandVO("after", COMMAND_TYPE.PARAGRAPH));
        PageRenderingEngine engine = new PageRenderingEngine(paint(), SPACING, 24, 20, FONT, 12,
                WIDTH, Color.BLACK, Color.GRAY, 6, 0, false);
        // Colours set after construction must win: RED for the heading and page number, WHITE for
        // the rest.
        engine.setFontColor(Color.WHITE, Color.RED);
        RecordingCanvas canvas = new RecordingCanvas();
        engine.renderPage(page, canvas, RuntimeEnvironment.getApplication(), 5, 2);

        // Commands with a null script draw nothing, so only five texts appear.
        assertEquals(List.of("heading", "header", "para", "after", "2/5"), canvas.texts);
        // Trace: the heading baseline is 0+12, and the step ends at 20; the header's baseline is
        // 40, and its step ends at 48. NEW_LINE steps 16+8 to 72, so para's baseline is 88.
        float para = 12 + SPACING + 20 + SPACING + FONT + SPACING + FONT;
        // Para's step ends at 96. The image steps WIDTH/2 plus spacing to 204 without drawing, and
        // IMAGE_CR steps to 228, so "after" sits at 244.
        assertEquals(List.of(12f, 12 + SPACING + 20, para,
                para + SPACING + WIDTH / 2 + SPACING + FONT + SPACING + FONT, 300 - 6f), canvas.baselines);
        assertEquals(List.of(Color.RED, Color.WHITE, Color.WHITE, Color.WHITE, Color.RED), canvas.colors);
    }
}
