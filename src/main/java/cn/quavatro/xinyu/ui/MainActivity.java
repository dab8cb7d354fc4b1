/*
 * Main activity that only inflates activity_main and logs its creation, leaving its click and list
 * callbacks empty. It also holds test fixtures. ImageAdapter fills ten placeholder items that each
 * show the launcher icon, and TestPagesFragment adds ten pages that all receive one argument
 * bundle. buildDesignLayers assembles a 1242 by 2208 Design from background, image, shape, text,
 * group and logo layers, appending each to the design's layer list in order.
 */
package cn.quavatro.xinyu.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import log.Logger;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.core.widget.adapter.recycler.SimpleRecyclerAdapter;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.adapter.PageFragmentAdapter;
import cn.quavatro.xinyu.module.drawing.fragment.BottomLayerPageFragment;
import cn.quavatro.xinyu.module.drawing.fragment.data.ResourceDataViewFragment;
import app.drawing.design.Design;
import app.drawing.model.CropParams;
import app.editor.group.DrawingLayer;
import app.editor.group.GroupLayer;
import app.text.BackgroundLayer;
import app.text.ImageLayer;
import app.text.LogoLayer;
import app.text.ShapeElement;
import app.text.TextElement;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MainActivity
 * @Description: 主界面
 */
public class MainActivity extends AppCompatActivity implements CustomRecyclerView.OnLoadListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        Logger.warn("onCreate",this);
    }

    public void onClick(View v) {
        v.getId();
    }



    @Override
    public void onItemClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {

    }

    @Override
    public boolean onLongClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        return false;
    }

    /**
     * Its data is ten empty strings, so only the item count matters; binding ignores the string
     * and always sets the launcher icon.
     */
    public static class ImageAdapter extends SimpleRecyclerAdapter<String, ImageAdapter.ImageViewHolder>{

        public ImageAdapter(){
            // Ten entries make the list show ten rows.
            for (int i=0;i<10;i++){
                this.getDatas().add("");
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
            holder.imageView.setImageResource(R.mipmap.ic_launcher);
        }

        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each holder wraps a fresh ImageView, and the holder sets its layout params.
            return new ImageViewHolder(new ImageView(parent.getContext()));
        }

        public static class ImageViewHolder extends ItemCell.ViewHolder{
            public ImageView imageView;

            public ImageViewHolder(@NonNull ImageView itemView) {
                super(itemView);
                imageView=itemView;
                // Fills the parent in both dimensions.
                imageView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

    }

    public static class TestPagesFragment extends BottomLayerPageFragment {

        @Override
        public void setupPages(List pageList) {
            // One bean, titled "测试", is built for all pages from a resource path and fixed flags.
            DataViewBean bean=new DataViewBean("","测试","app/resources/masking?cid=0",new int[]{73},false,true,false,4,false,"","",-1);
            Bundle args=new Bundle();
            // The same Bundle instance, holding the bean under "data", is handed to each of the
            // ten PageInfo entries.
            args.putSerializable("data", bean);
            for (int i=0;i<10;i++){
                // Page titles run from "测试0" to "测试9", and each page is a
                // ResourceDataViewFragment.
                pageList.add(new PageFragmentAdapter.PageInfo("测试"+i,ResourceDataViewFragment.class,args));
            }
        }
    }


    private static Design buildDesignLayers(){
        Design design=new Design();
        // The background layer below takes the same width and height as the design.
        design.setWidth(1242);design.setHeight(2208);
        BackgroundLayer backgroundLayer=new BackgroundLayer(design.getWidth(),design.getHeight());
        backgroundLayer.setUri("https://assets.example/design/background.png");
        design.setBackground(backgroundLayer);


        ImageLayer imageLayer=new ImageLayer();
        // Each of the four image layers receives the same crop and its own resize values and uri
        // before it is appended.
        imageLayer.setCrop(new CropParams(0,0,1,1));
        imageLayer.resize(142,143,958,401);
        imageLayer.setUri("https://assets.example/design/image1.png");
        design.getLayers().add(imageLayer);

        ImageLayer imageLayer1=new ImageLayer();
        imageLayer1.setCrop(new CropParams(0,0,1,1));
        imageLayer1.resize(137,528,963,884);
        imageLayer1.setUri("https://assets.example/design/image2.png");
        design.getLayers().add(imageLayer1);

        ImageLayer imageLayer2=new ImageLayer();
        imageLayer2.setCrop(new CropParams(0,0,1,1));
        imageLayer2.resize(184,574,856,661);
        imageLayer2.setUri("https://assets.example/design/image3.png");
        design.getLayers().add(imageLayer2);

        ImageLayer imageLayer3=new ImageLayer();
        imageLayer3.setCrop(new CropParams(0,0,1,1));
        imageLayer3.resize(841,1225,185,78);
        imageLayer3.setUri("https://assets.example/design/image4.png");
        design.getLayers().add(imageLayer3);




        // Both loose shapes get white at color index 0, and only their position and uri differ.
        ShapeElement shapeElement=new ShapeElement();
        shapeElement.resize(199,1696,52,44);
        shapeElement.setIndexColor(0, Color.WHITE);
        shapeElement.setUri("https://assets.example/design/shape1.svg");
        design.getLayers().add(shapeElement);

        ShapeElement shapeElement1=new ShapeElement();
        shapeElement1.resize(992,1899,52,44);
        shapeElement1.setIndexColor(0, Color.WHITE);
        shapeElement1.setUri("https://assets.example/design/shape2.svg");
        design.getLayers().add(shapeElement1);


        TextElement textElement=new TextElement();
        // The newline splits the text into two lines.
        textElement.resize(256,1720,738,207);textElement.setVal("时间不会辜负你的努力\n梦想也不会遗忘你的付出。");
        textElement.setColor(Color.WHITE);
        textElement.setLetterSpacing(1.06f);textElement.setLineSpacing(1.27f);
        textElement.setSize(54);textElement.setAlign(1);textElement.setLineAlign(1);
        design.getLayers().add(textElement);

        TextElement textElement1=new TextElement();
        textElement1.resize(138,1999,968,67);textElement1.setVal("—— 示例の早安心语");
        textElement1.setColor(Color.WHITE);textElement1.setLetterSpacing(1.06f);
        textElement1.setSize(42);textElement1.setLineSpacing(1.27f);textElement1.setAlign(2);textElement1.setLineAlign(1);
        design.getLayers().add(textElement1);


        // The group is placed at y 100 and holds three children, a shape, a text and a rotated
        // shape, and is then rotated 30 degrees as a whole.
        GroupLayer groupLayer=new GroupLayer();
        groupLayer.setY(100);
        ShapeElement shapeElement2=new ShapeElement();
        shapeElement2.resize(0,0,360,180);
        shapeElement2.setIndexColor(0, "#2D4882");
        shapeElement2.setUri("https://assets.example/design/shape3.svg");
        groupLayer.addLayer(shapeElement2);

        TextElement textElement3=new TextElement();
        textElement3.resize(30,30,300,120);textElement3.setVal("最新消息");
        textElement3.setColor(Color.WHITE);textElement3.setLetterSpacing(1.16f);
        textElement3.setSize(60);textElement3.setAlign(1);
        textElement3.setLineAlign(1);
        groupLayer.addLayer(textElement3);


        ShapeElement shapeElement3=new ShapeElement();
        shapeElement3.resize(0,0,52,44);
        shapeElement3.setRotation(90);
        shapeElement3.setIndexColor(0, Color.WHITE);
        shapeElement3.setUri("https://assets.example/design/shape2.svg");
        groupLayer.addLayer(shapeElement3);

        groupLayer.setRotation(30);

        ArrayList<DrawingLayer> layers = groupLayer.getLayers();
        // A second GroupLayer is built from the same child list and appended before groupLayer, so
        // the design's list holds two groups built from these children.
        design.getLayers().add(new GroupLayer(layers));
        groupLayer.offset(0,0);

        design.getLayers().add(groupLayer);

        // The last layer is a logo with its own image uri and a text value.
        LogoLayer logoLayer=new LogoLayer();
        logoLayer.resize(160,160,320,320);
        logoLayer.setLogo_uri("https://hbimg.huabanimg.com/e82770c95fdefcf35246432658f85d45a12a4ce75c2f-L5VcKL_fw658");
        logoLayer.setVal("http://baidu.com/hasdhahjdajsdjajsd");
        design.getLayers().add(logoLayer);

        return design;
    }

}
