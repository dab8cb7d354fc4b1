/*
 * Activity that shows a test layout and sets a SlidrBar to the range 10 to 55.5 with value 32.2;
 * onClick shows a toast. createFromInputStream parses an XML stream and logs the name of the first
 * attribute node it finds. TestGridAdapter lists items as plain text views, with one selected
 * position drawn in red.
 */
package cn.quavatro.xinyu.ui.test;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.quavatro.base.core.log.ELog;
import cn.quavatro.base.utills.ToastUtil;
import cn.quavatro.drawing.board.bean.resource.SolidSVGBean;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.common.widget.SlidrBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class TestFragmentActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity_test_fragment);

        SlidrBar slidrBar = findViewById(R.id.slidrBar);
        slidrBar.setMin(10);
        slidrBar.setMax(55.5f);
        slidrBar.setCurrentValue(32.2f);
    }

    private View mView;

    @Override
    public void onClick(View v) {
        ToastUtil.s("被点击了");
    }

    public static SolidSVGBean createFromInputStream(InputStream is) {
        SolidSVGBean bean = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // keep external entities and DTDs from being loaded where the parser supports it
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(is);
            XPathFactory xPathFactory = XPathFactory.newInstance();
            XPath xPath = xPathFactory.newXPath();
            // 获取svg根节点的属性值
            Node nodeAttr = (Node) xPath.compile("//@*").evaluate(document, XPathConstants.NODE);
            ELog.w("createFromInputStream:" + (nodeAttr != null ? nodeAttr.getNodeName() : null));
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Adapter over a list the caller owns; the item id is the position, and changes to the list
     * need a notifyDataSetChanged call from outside.
     */
    static class TestGridAdapter<T> extends BaseAdapter {

        /**
         * The position drawn in red; a value outside the list, such as -1, highlights nothing.
         */
        private int mSelect;
        private final List<T> mDatas;

        TestGridAdapter(List<T> datas, int select) {
            mDatas = datas;
            mSelect = select;
        }

        public void setSelect(int select) {
            mSelect = select;
            // Redraws the visible rows so the highlight moves.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            if (convertView == null) {
                textView = new TextView(parent.getContext());
            } else {
                // Recycled views are cast to TextView, which holds as long as they come from this
                // adapter's getView.
                textView = (TextView) convertView;
            }
            // String concatenation turns a null item into the text null.
            textView.setText(getItem(position) + "");
            // Opaque red in ARGB for the selected position, opaque black for the rest.
            textView.setTextColor(position == mSelect ? 0xffff0000 : 0xff000000);
            return textView;
        }
    }

}
