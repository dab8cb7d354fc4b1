/*
 * Re-wraps paragraph text so it fits a width in characters and a row limit. layoutText normalizes
 * line breaks and turns each run of 20 or more non-Chinese characters into a hard-break paragraph
 * kept whole. It splits the rest into pieces ending at punctuation, and each paragraph becomes a
 * TextLine. It then widens a trial line length towards maxLength, merging short pieces with
 * mergeShortLines until totalRows fits maxLine, and renders through joinLines; if no width fits,
 * the normalized text comes back. wrapText derives those counts from physical sizes.
 */
package textlayout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <b>class: </b> TextLayout<br>
 * <b> description: </b> 文本排列，将段落文本根据行宽自动排列。<br>
 */
public class TextLayout {

    /**
     * Tested in layoutText as (mode & MODE_LEADING) == 1, which holds because the flag is bit 0.
     */
    public static final int MODE_LEADING = 0x00000001;

    /**
     * 将长度低于限制的行，从末行开始倒序依次与上一行合并
     *
     * @param textLine 待合并行
     * @param maxLength 合并后单行最大长度
     * @param checkStopChar 为false时，上一行以句末标点结尾则停止合并；为true时忽略句末标点
     * @return 缩减的行数
     */
    public final int mergeShortLines(TextLine textLine, int maxLength, boolean checkStopChar) {
        int rows = textLine == null ? 0 : textLine.lines.size();
        if (rows <= 0) {
            return 0;
        }
        int origin = rows;
        List<String> lines = new ArrayList<>();   // 每行合并上行的内容
        String[] check = new String[]{".", "。", "！", "!", "？", "?", "；", ";", "~", "～", "…"};
        // Walks from the last line upwards, absorbing earlier lines into the current one while it
        // is shorter than maxLength.
        for (int i = rows - 1; i >= 0; i--) {
            String line = textLine.lines.get(i);
            while (i > 0 && line.length() < maxLength) {
                String lastLine = textLine.lines.get(--i);
                String trim = lastLine.trim();
                // An earlier line is absorbed only if stop checks are off, or it is blank, or it
                // does not end in a listed sentence mark, and the trimmed current line plus that
                // line also fits maxLength. Otherwise i steps back so that line starts its own
                // merge. With maxLength 5, [ab., cd, ef] becomes [ab., cdef] and the method
                // returns 1.
                if ((checkStopChar || trim.length() <= 0 || !containsString(check, trim.substring(trim.length() - 1)))
                        && line.trim().length() + lastLine.length() <= maxLength){
                    line = lastLine + line;
                    continue;
                }
                ++i;
                break;
            }
            lines.add(0,line);
        }
        rows = origin - lines.size();
        // The paragraph is replaced only when at least one line was absorbed.
        if (rows > 0) {
            textLine.lines.clear();
            textLine.lines.addAll(lines);
        }
        return rows;
    }

    /**
     * 计算所有段落中最短的有效行长度
     * @param textList 链表
     * @return 最短的有效行长度，没有时返回0
     */
    public final int minPositiveLength(List<TextLine> textList){
        // Keeps the smallest positive value among the paragraphs' minLength results; paragraphs
        // reporting 0 or -1 are skipped.
        int length = 0;
        final int size = textList == null ? 0:textList.size();
        for (int i = 0; i < size; i++) {
            int min = textList.get(i).minLength();
            if (min<1)continue ;
            length = length < 1 ? min:Math.min(min,length);
        }
        return length;
    }

    /**
     * 查找数组内是否包含指定字符串，如果包含返回true，否则返回false
     * 该方法主要用于行尾标点符号检查
     * @param array 待匹配字符数组
     * @param string 目标字符串
     * @return boolean
     */
    public final boolean containsString(String[] array, String string){
        for (String str : array) {
            if (str.equals(string)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 扩展，直接各原始尺寸参数，进行计算实际一行字符容纳的的个数
     * @param text 文本字符串，可包含换行符
     * @param width 文本容纳宽度，长度值，单位同字号大小
     * @param height 文本容纳高度，长度值，单位同字号大小
     * @param textSize 字号大小，长度值
     * @param fontWidth 字宽比例，为字号的倍数
     * @param leadingLine 行高比例，为字号的倍数
     * @param mode 布局标志，见 {@link #layoutText(String, int, int, int, int)}
     * @return 新字符串
     */
    public String wrapText(String text, float width, float height, float textSize, float fontWidth, float leadingLine, int mode){
        // Width 300, textSize 20 and fontWidth 1 give 15 characters; height 200 with leading 1.25
        // gives 8 rows; minLength is (int)(15 * 0.6 + 0.5) = 9.
        int charCount = (int) ( width / (fontWidth * textSize));
        int rows = (int) (height / ( textSize * leadingLine));
        int minLength = (int) ((float) charCount * 0.6f + 0.5f);
        return layoutText(text,charCount,rows,minLength, mode);
    }

    /**
     * 对设计完成的信息进行指定条件下的排版处理
     *
     * @param text 原文本信息
     * @param maxLength 最大容纳长度
     * @param maxLine 最大容纳行数
     * @param minLength 单行最小容纳长度
     * @param mode 布局标志，含{@value MODE_LEADING}且存在硬分页时，不做合并直接按分段输出
     * @return 排列后文本
     */
    public String layoutText(String text, int maxLength, int maxLine, int minLength, int mode) {
        // No text or too little room returns the input untouched, before any line-break
        // normalization.
        if (text == null || text.isEmpty() || maxLine <= 1 || maxLength <= 1) {
            return text;
        }
        String replace = text.replace("\r\n", "\n").replace("\n\r", "\n").replace("<br/>", "\n");
        List<TextLine> linesChain = new ArrayList<>();
        String sepStringRegex;          // 非中文字串匹配规则
        sepStringRegex = "([^\\u4E00-\\u9FA5\\uF900-\\uFA2D]{20,})";      // 20个及以上连续的非中文字符
        boolean nextNormalWrap = false;  // 为true时合并忽略句末标点
        // 按连续非中文字串分段，匹配段作为硬分页整体保留，其余按标点拆分为行
        boolean checkHardBreak = false;
        for (TextSegment segment : splitByPattern(replace, sepStringRegex, 0)) {
            if (TextSegment.getText(segment).isEmpty()) {
                continue;
            }
            if (TextSegment.typeOf(segment) == 0) {
                // A long non-Chinese run becomes one hard-break paragraph kept whole; other text
                // is cut after each run of punctuation, so 你好，世界。 becomes 你好， and 世界。.
                linesChain.add(new TextLine(true, TextSegment.getText(segment)));
                checkHardBreak = true;
            } else {
                linesChain.add(new TextLine(false,
                        splitToStrings(TextSegment.getText(segment), "\\S{2,}?([，。,.！!？?；; ~～…]{1,})", true))
                );
            }
        }
        // Width 0 makes render skip its joining, so each piece prints on its own line.
        if (checkHardBreak && (mode & MODE_LEADING) == 1){
            // 不做合并，直接按分段输出
            return joinLines(linesChain, 0);
        }

        // With minLength 9 and a shortest piece of 3, the trial width starts at max(9, 7) = 9 and
        // is then clipped to maxLength.
        int lineSize = Math.max(minLength, minPositiveLength(linesChain) + 4);  // 预测试行单行字符个数
        int lineCount = maxLine;                    // 最大容纳行数
        lineSize = Math.min(lineSize, maxLength);       // 不允许超出最大行长度
        while (lineSize <= maxLength) {
            for (TextLine line : linesChain) {
                // Merges carry over between passes because the TextLines are changed in place;
                // only the first pass honours sentence marks, since nextNormalWrap turns true
                // after it.
                mergeShortLines(line, lineSize, nextNormalWrap);
            }
            lineSize += 1;
            // Fit is judged by rows estimated at the full maxLength, not at the current lineSize.
            if (totalRows(linesChain, maxLength) <= lineCount) {
                // 已经满足行数要求
                for (TextLine line : linesChain) {
                    // lineSize has already been incremented, so this final merge is one character
                    // wider than the pass that fit, but never wider than maxLength.
                    mergeShortLines(line, Math.min(lineSize, maxLength), true);  // 忽略句末标点再合并一次
                }
                return joinLines(linesChain, maxLength);
            }
            nextNormalWrap = true;
        }
        // 无法满足行数要求，返回原文本
        return replace;
    }

    /**
     * 累计所有行数。
     * @param lineChain 全部文本
     * @return 预估总行数
     */
    public final int totalRows(List<TextLine> lineChain, int maxLength){
        int total = 0;
        final int size = lineChain == null ? 0:lineChain.size();
        for (int i = 0; i < size; i++) {
            total += lineChain.get(i).estimateRows(maxLength);
        }
        return total;
    }

    public final String joinLines(List<TextLine> lineChain, int maxLength) {
        StringBuffer buffer = new StringBuffer();
        final int size = lineChain.size();
        for (int i = 0; i < size; i++) {
            // Paragraphs are separated by a newline, and each renders its own lines.
            if (buffer.length() > 0)buffer.append('\n');
            buffer.append(lineChain.get(i).render(maxLength));
        }
        return buffer.toString();
    }


    /**
     * 按条件将目标字符串切割成片段，忽略空片段
     * @param value 目标字串
     * @param regex 正则表达式，须包含分组
     * @param withKey 为true时匹配部分附在前一片段末尾，否则位于后一片段开头
     * @return 切割完成的字符串集合
     */
    public List<String> splitToStrings(String value, String regex, boolean withKey) {
        // withKey true cuts after each match, so punctuation ends a piece; false cuts before it,
        // so the match starts the next piece. Empty pieces are dropped.
        List<TextSegment> items = splitByPattern(value, regex, withKey ? 2 : 1);
        List<String> list = new ArrayList<>();
        for (TextSegment item : items) {
            if (TextSegment.getText(item).isEmpty())continue;
            list.add(TextSegment.getText(item));
        }
        return list;
    }


    /**
     * 按正则将目标字符串切割成片段
     * @param withKey 切割模式：1 在每个匹配开始处切割；2 在每个匹配结束处切割；其他值将匹配段与非匹配段分开存放
     */
    public List<TextSegment> splitByPattern(String value, String regex, int withKey) {
        List<TextSegment> list = new ArrayList<>();
        if (value == null || regex == null) {
            return list;
        }
        Matcher matcher = Pattern.compile(regex).matcher(value);
        int cursor = 0;
        // A pattern without capturing groups stops at once, leaving the whole string as one tail
        // segment.
        while (matcher.find() && matcher.groupCount() > 0) {
            switch (withKey) {
                default:
                    // Mode 0 keeps each matched run (type 0) apart from the text before it (type
                    // -1).
                    if (matcher.start() == cursor){
                        list.add(new TextSegment((byte) 0, value.substring(cursor,matcher.end())));
                    } else {
                        list.add(new TextSegment((byte) -1, value.substring(cursor, matcher.start())));
                        list.add(new TextSegment((byte) 0, value.substring(matcher.start(), matcher.end())));
                    }
                    break;
                case 1:
                    if (matcher.start() != cursor)
                        list.add(new TextSegment((byte) 1, value.substring(cursor, matcher.start())));
                    // continue skips the cursor update below, so the matched text opens the next
                    // segment: a,b with (,) gives a and ,b.
                    cursor = matcher.start();
                    continue;
                case 2:
                    // Mode 2 ends each segment with its match: a,b, with (,) gives a, and b,.
                    list.add(new TextSegment((byte) 2, value.substring(cursor, matcher.end())));
                    break;
            }
            cursor = matcher.end();
        }
        // The remainder takes the mode as its type, or -1 in mode 0.
        if (cursor < value.length())
            list.add(new TextSegment((byte) (withKey != 0 ? withKey:-1), value.substring(cursor)));
        return list;
    }


    /**
     * <b>class: </b> TextLine<br>
     * <b> description: </b> 文本段落，包含若干行<br>
     */
    public static class TextLine {
        public final List<String> lines = new ArrayList<>();
        public final boolean hardBreak;            // 硬分页

        public TextLine(boolean hardBreak, List<String> lines) {
            this.hardBreak = hardBreak;
            // A null or empty list leaves the paragraph with no lines.
            if (lines == null || lines.size() <= 0)return;
            final int size = lines.size();
            for (int i = 0; i < size; i++) {
                this.lines.add(stripNewlines(lines.get(i)));
            }
        }

        public TextLine(boolean hardBreak, String text) {
            this.hardBreak = hardBreak;
            if (text == null || text.isEmpty()){
                return;
            }
            // 滤掉换行符
            lines.add(stripNewlines(text));
        }

        /**
         * 预估行数
         * @param rowEm 单行字符个数上限
         * @return 预测行数
         */
        public int estimateRows(int rowEm){
            // A non-positive width counts each line as one row; an empty line counts as one row
            // either way.
            if (rowEm < 1)return lines.size();
            int value = 0;
            // Example: with rowEm 10, a 15-character line counts as (15 - 1) / 10 + 1 = 2 rows.
            final int size = lines.size();
            for (int i = 0; i < size; i++) {
                value += Math.max(0, lines.get(i).length() - 1) / rowEm + 1;
            }
            return value;
        }

        public int minLength(){
            int min = -1;
            final int size = lines.size();
            for (int i = 0; i < size; i++) {
                // Until a positive length is found, each line's length, even 0, replaces the
                // minimum; after that only positive lengths can lower it. So [0, 5, 3] gives 3,
                // and no lines gives -1.
                if (min < 1){
                    min = lines.get(i).length();
                } else if (lines.get(i).length() > 0){
                    min = Math.min(min,lines.get(i).length());
                }
            }
            return min;
        }

        public String render(int rowEm){
            StringBuffer buffer = new StringBuffer();
            int size = lines.size();
            for (int i = 0; i < size; i++) {
                if (buffer.length() > 0)buffer.append('\n');
                String trim = lines.get(i).trim();
                // Outside hard breaks, a line longer than rowEm whose remainder modulo rowEm is at
                // most rowEm/2 absorbs the next line, repeatedly. With rowEm 10, a 12-character
                // line (remainder 2) takes the next line, while an 18-character one (remainder 8)
                // does not.
                while (rowEm > 0 && !hardBreak
                        && trim.length() > rowEm
                        && trim.length() % rowEm < rowEm/2 + 1
                        && i + 1 < size){
                    trim = trim + lines.get(i + 1).trim();
                    i++;
                }
                buffer.append(trim);
            }
            return buffer.toString();
        }

        public final String stripNewlines(String line){
            if (line == null || line.isEmpty())return line;
            // Only line feeds are removed; other whitespace stays.
            return line.replace("\n","");
        }
    }

    /**
     * <b>class: </b> TextSegment<br>
     * <b> description: </b> 分割文本片段<br>
     */
    public static class TextSegment {
        public final byte type;                // 片段类型：-1为匹配前文本，0为匹配段，1、2为按对应模式切割的片段
        public final String text;              // 片段文本

        public TextSegment(byte type, String text) {
            this.type = type;
            this.text = text;
        }

        public static String getText(TextSegment segment) {return segment.text;}
        public static byte typeOf(TextSegment segment) {return segment.type;}
        public byte getType() {return type;}

        @Override
        public String toString() {
            return text;
        }
    }

}
