/*
 * Builds Apache POI cell styles for legacy .xls workbooks; each call creates a new style in the
 * given workbook rather than reusing one.
 */
package com.alneza.common.excel;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;

/**
 * Excel 单元格样式
 */
public class ExcelUtil {

    /**
     * 文本格式的列样式
     */
    public static CellStyle getStringStyle(HSSFWorkbook wb) {
        // Format "@" is Excel's text format, so values such as long digit strings stay text; .xls
        // files hold a limited number of styles, so create one and reuse it across cells.
        HSSFCellStyle style = wb.createCellStyle();
        style.setDataFormat(wb.createDataFormat().getFormat("@"));
        return style;
    }

    /**
     * 指定字体颜色的样式
     */
    public static CellStyle getColorStyle(HSSFWorkbook wb, short colorIndex) {
        // Creates a new font with the given HSSF palette colour index and attaches it to a new
        // style.
        HSSFFont font = wb.createFont();
        font.setColor(colorIndex);
        HSSFCellStyle style = wb.createCellStyle();
        style.setFont(font);
        return style;
    }
}
