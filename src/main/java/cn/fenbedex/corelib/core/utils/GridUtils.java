package cn.fenbedex.corelib.core.utils;

/**
 * Cell positions in a grid filled row by row.
 */
public class GridUtils {

    public static int rowCount(int count, int columns) {
        return (count + columns - 1) / columns;
    }

    public static int row(int index, int columns) {
        return index / columns;
    }

    public static int column(int index, int columns) {
        return index % columns;
    }
}
