package cn.quavatro.core.widget.adapter.cell;

/**
 * The name list adapters use for the fallback cell; it is the same empty row as DefaultCell.
 */
public class DefaultItemCell extends DefaultCell {
}
