/*
 * Splits a parsed chapter into pages of word-wrapped text lines and image entries sized to a fixed
 * content area. processChapter emits the title and optional description on the first page, then
 * walks the chapter's tags while tracking a running vertical position y, opening a new page headed
 * by the chapter's page heading whenever the next line or image would pass contentHeight.
 * processText wraps text using the shared Paint, and addSpaces pads long lines toward the full
 * width. updateChapterForTTFConversion separately rewrites the chapter's text through
 * UnicodeUtil.unicode2tsc in place.
 */
package com.sylanix.apps.reader.engines;

import android.graphics.Paint;

import com.sylanix.apps.reader.data.BMLChapter;
import com.sylanix.apps.reader.data.BMLHeader;
import com.sylanix.apps.reader.data.BMLImg;
import com.sylanix.apps.reader.data.BMLPara;
import com.sylanix.apps.reader.data.BMLParaNewLine;
import com.sylanix.apps.reader.data.BMLTag;
import com.sylanix.apps.reader.data.ChapterVO;
import com.sylanix.apps.reader.data.CommandVO;
import com.sylanix.apps.reader.data.PageVO;
import com.sylanix.apps.reader.utils.UnicodeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Class which handles the processing of chapter and builds page objects.
 */
public class ChapterProcessingEngine {

    /**
     * Sizes are in the units Paint.measureText returns, so wrapping and page breaks compare
     * directly against these.
     */
    private float contentWidth;
    private float contentHeight;
    private float titleFontSize;
    private float headerFontSize;
    private float paraFontSize;
    private float pageHeaderFontSize;
    private float lineSpace; // space between lines.

    /**
     * The Paint's text size is changed as a side effect; after processChapter it is left at
     * paraFontSize.
     */
    private Paint paint;

    public ChapterProcessingEngine(Paint paint, float contentWidth, float contentHeight,
            float titleFontSize, float headerFontSize, float paraFontSize, float pageHeaderFontSize,
            float lineSpace) {
        this.paint = paint;
        this.contentHeight = contentHeight;
        this.contentWidth = contentWidth;
        this.headerFontSize = headerFontSize;
        this.paraFontSize = paraFontSize;
        this.titleFontSize = titleFontSize;
        this.lineSpace = lineSpace;
        this.pageHeaderFontSize = pageHeaderFontSize;
    }

    /**
     * Rewrites the title, description, page heading and each tag script in place, skipping nulls;
     * calling it before processChapter makes layout measure the converted strings.
     */
    public void updateChapterForTTFConversion(BMLChapter chapter) {
        List<BMLTag> contents = chapter.getContents();
        if (chapter.getTitle() != null)
            chapter.setTitle(UnicodeUtil.unicode2tsc(chapter.getTitle()));
        if (chapter.getDescription() != null)
            chapter.setDescription(UnicodeUtil.unicode2tsc(chapter.getDescription()));
        if (chapter.getPageHeading() != null)
            chapter.setPageHeading(UnicodeUtil.unicode2tsc(chapter.getPageHeading()));

        for (BMLTag t : contents) {
            if (t.getScript() != null)
                t.setScript(UnicodeUtil.unicode2tsc(t.getScript()));
        }
    }

    /**
     * Returns at least one page; the first has no page heading, and later pages start with one
     * from addNewPage. imagesPath is concatenated directly with each image script, so it must
     * carry any trailing separator.
     */
    public ChapterVO processChapter(BMLChapter chapter, String imagesPath) {
        ChapterVO chapterVO = new ChapterVO();

        // Space widths are measured once per font size and reused by processText for width
        // accounting and padding.
        paint.setTextSize(titleFontSize);
        float spaceWdtTit = paint.measureText(" ");
        paint.setTextSize(headerFontSize);
        float spaceWdtHdr = paint.measureText(" ");
        paint.setTextSize(paraFontSize);
        float spaceWdtPara = paint.measureText(" ");

        PageVO page = new PageVO();
        chapterVO.addPage(page);
        // The title starts at y = 0 and must be non-null because processText splits it; title and
        // description lines are never checked against contentHeight.
        float y = 0;
        paint.setTextSize(titleFontSize);
        List<String> titles = processText(chapter.getTitle(), paint, spaceWdtTit);

        for (int i = 0; i < titles.size(); i++) {
            // Each line advances y by font size plus lineSpace, e.g. two title lines at size 24
            // with lineSpace 4 give y = 56.
            y = y + titleFontSize + lineSpace;
            page.addCommand(new CommandVO(titles.get(i), CommandVO.COMMAND_TYPE.CHAPTER_TITLE));
        }
        y = y + paraFontSize + lineSpace;
        page.addCommand(new CommandVO(null, CommandVO.COMMAND_TYPE.NEW_LINE));
        // Null or empty description skips both its lines and its trailing blank line.
        if (chapter.getDescription() != null && chapter.getDescription().length() > 0) {
            paint.setTextSize(paraFontSize);
            List<String> desc = processText(chapter.getDescription(), paint, spaceWdtPara);
            for (int i = 0; i < desc.size(); i++) {
                y = y + paraFontSize + lineSpace;
                page.addCommand(new CommandVO(desc.get(i), CommandVO.COMMAND_TYPE.CHAPTER_DESC));
            }
            y = y + paraFontSize + lineSpace;
            page.addCommand(new CommandVO(null, CommandVO.COMMAND_TYPE.NEW_LINE));
        }

        List<BMLTag> contents = chapter.getContents();

        // handle the paragraph new line case
        processParaNewLines(contents);

        // Paragraph size is the default inside the loop; the header branch restores it after each
        // header.
        paint.setTextSize(paraFontSize);
        for (int i = 0; i < contents.size(); i++) {
            BMLTag tag = contents.get(i);
            if (tag instanceof BMLPara) {
                List<String> paras = processText(tag.getScript(), paint, spaceWdtPara);
                for (int j = 0; j < paras.size(); j++) {
                    float tempY = y + paraFontSize; // next line for the
                                                    // calculation
                    if (tempY > contentHeight) {
                        // Overflow starts a page and places this line below the heading, which
                        // takes pageHeaderFontSize + lineSpace; e.g. heading 12, lineSpace 4, font
                        // 16 gives tempY 32 and y 36.
                        page = addNewPage(chapterVO, chapter);
                        tempY = pageHeaderFontSize + lineSpace + paraFontSize;
                    }
                    y = tempY + lineSpace;
                    page.addCommand(new CommandVO(paras.get(j),
                            CommandVO.COMMAND_TYPE.PARAGRAPH));
                }

                // Together with processParaNewLines, this puts the blank line only after the last
                // paragraph of a consecutive run.
                if (!(tag instanceof BMLParaNewLine)) {
                    y = y + paraFontSize + lineSpace;
                    page.addCommand(new CommandVO(null, CommandVO.COMMAND_TYPE.NEW_LINE));
                }
            } else if (tag instanceof BMLHeader) {
                // Every header line is emitted as HEADER1, and the trailing blank line is counted
                // at paragraph size.
                paint.setTextSize(headerFontSize);

                List<String> headers = processText(tag.getScript(), paint, spaceWdtHdr);

                for (int j = 0; j < headers.size(); j++) {
                    float tempY = y + headerFontSize; // next line for the
                                                      // calculation
                    if (tempY > contentHeight) {
                        page = addNewPage(chapterVO, chapter);
                        tempY = pageHeaderFontSize + lineSpace + headerFontSize;
                    }
                    y = tempY + lineSpace;
                    page.addCommand(new CommandVO(headers.get(j),
                            CommandVO.COMMAND_TYPE.HEADER1));
                }
                y = y + paraFontSize + lineSpace;
                page.addCommand(new CommandVO(null, CommandVO.COMMAND_TYPE.NEW_LINE));
                // Restores paragraph size so following paragraphs are measured at the right width.
                paint.setTextSize(paraFontSize);
            } else if (tag instanceof BMLImg) {
                // the image takes half of the content width in height
                float tempY = y + contentWidth * 0.5f;
                // An image reserves contentWidth / 2 of height, e.g. 300 for width 600, and moves
                // whole to a new page if it would pass the bottom.
                if (tempY > contentHeight) {
                    page = addNewPage(chapterVO, chapter);
                    tempY = pageHeaderFontSize + lineSpace + contentWidth * 0.5f;
                }
                y = tempY + lineSpace;

                page.addCommand(new CommandVO(imagesPath + tag.getScript(),
                        CommandVO.COMMAND_TYPE.IMAGE));
                y = y + (paraFontSize + lineSpace);
                page.addCommand(new CommandVO(((BMLImg) tag).getCopyRightReference(),
                        CommandVO.COMMAND_TYPE.IMAGE_CR));
            }
        }

        return chapterVO;
    }

    /**
     * Starts at index 1 because each step looks at the previous tag. For [P(a), PNL(b), PNL(c)] it
     * yields [PNL(a), PNL(b), P(c)]: text order is unchanged, only the no-blank-line marker moves
     * earlier, so the blank line follows c. Replaced entries are new objects built from the script
     * alone.
     */
    private void processParaNewLines(List<BMLTag> contents) {
        // If the para next is para new line then we need to place the content
        // of this para to that para.

        for (int i = 1; i < contents.size(); i++) {
            BMLTag tag = contents.get(i);
            if (tag instanceof BMLParaNewLine) {
                BMLParaNewLine newLine = (BMLParaNewLine) tag;
                if (contents.get(i - 1) instanceof BMLPara) {
                    BMLPara priorPara = (BMLPara) contents.get(i - 1);
                    contents.set(i - 1, new BMLParaNewLine(priorPara.getScript()));
                    contents.set(i, new BMLPara(newLine.getScript()));
                }
            }
        }
    }

    /**
     * Headings longer than 32 characters become their first 29 plus "..", e.g. 40 characters
     * become 31; a null heading still yields a heading command with null text.
     */
    private PageVO addNewPage(ChapterVO chapterVO, BMLChapter chapter) {
        PageVO page = new PageVO();
        chapterVO.addPage(page);
        if (chapter.getPageHeading() != null && chapter.getPageHeading().length() > 32)
            page.addCommand(new CommandVO(chapter.getPageHeading().substring(0, 29) + "..",
                    CommandVO.COMMAND_TYPE.CHAPTER_PAGE_HEADING));
        else
            page.addCommand(new CommandVO(chapter.getPageHeading(),
                    CommandVO.COMMAND_TYPE.CHAPTER_PAGE_HEADING));
        return page;
    }

    /**
     * Greedy wrap on single spaces: each word counts its width plus one space width, and words are
     * never split. Consecutive spaces give empty words that still add a space width. The last line
     * is always added, so an empty script yields one empty string.
     */
    private List<String> processText(String script, Paint paint, float spaceWidth) {

        List<String> processedText = new ArrayList<String>();
        StringBuffer lineBuffer;
        float lineWidth;

        lineWidth = 0f;
        lineBuffer = new StringBuffer("");

        String[] splitWrds = script.split(" ");
        for (int j = 0; j < splitWrds.length; j++) {

            float wdt = paint.measureText(splitWrds[j]);

            // the next word does not fit into the current line, which already holds a word
            if (lineWidth > 0 && lineWidth + spaceWidth + wdt > contentWidth)
            {
                // Add space if the line is long enough.
                if (lineWidth > contentWidth * 0.5f) {
                    // Only lines over half full are padded; spacesCount is the leftover width in
                    // spaces rounded up, e.g. 100 left with space width 8 gives 13.
                    int spacesCount = (int) Math.ceil((contentWidth - lineWidth) / spaceWidth);

                    processedText.add(addSpaces(lineBuffer.toString().trim(), spacesCount));
                } else {
                    processedText.add(lineBuffer.toString().trim());
                }
                // Resets for a new line, which the current word then starts.
                lineBuffer.setLength(0);
                lineWidth = 0;
            }
            lineBuffer.append(splitWrds[j] + ' ');
            lineWidth = lineWidth + wdt + spaceWidth;
        }
        processedText.add(lineBuffer.toString().trim());
        return processedText;
    }

    /**
     * A single word is returned unchanged, which also avoids modulo by zero below. Extra spaces go
     * round-robin over the gaps from the left: three words with three extra spaces get three
     * spaces after the first word and two after the second; the final trim drops the last word's
     * space.
     */
    private String addSpaces(String text, int spacesCount) {
        String[] words = text.split(" ");
        if (words.length == 1)
            return text;

        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            words[i] = word + ' ';
        }
        int index = 0;
        int addedSpaces = 0;
        while (addedSpaces < spacesCount) {
            index = addedSpaces % (words.length - 1);
            words[index] = words[index] + " ";
            addedSpaces++;
        }
        StringBuffer lineWithSpaces = new StringBuffer();
        for (int i = 0; i < words.length; i++) {
            lineWithSpaces.append(words[i]);
        }
        return lineWithSpaces.toString().trim();
    }
}
