/*
 * Shows a dialog listing recommended apps from an XML feed. onCreate inflates the layout, wires OK
 * to dismiss, and starts a thread that downloads and parses the feed into mList, then posts back
 * through mHandler to add one inflated row per entry to the content layout. Each row shows an
 * icon, name and description and opens its url in a browser when tapped.
 */
package tw.melvono.transmoman.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import tw.melvono.transmoman.R;
import tw.melvono.transmoman.util.ParseXmlService;

public class RecommendDialog extends Dialog {
    private  Context context;
    private List<HashMap<String,String>> mList;
    private LinearLayout content;
    /**
     * The feed address can be overridden with the recommend.url system property; otherwise the
     * default is used.
     */
    private final String URL = System.getProperty("recommend.url", "https://recommend.example/recommend.xml?dl=0");
    /**
     * Created when the dialog is constructed, so posted work runs on that thread's looper, which
     * must be the UI thread for the view changes it makes.
     */
    private Handler mHandler = new Handler();

    public RecommendDialog(Context context) {
        super(context);
        this.context=context;
    }

    public RecommendDialog(Context context, int theme) {
        super(context, theme);
        this.context=context;
    }

    protected RecommendDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recommend);
        content = (LinearLayout)findViewById(R.id.content);

        Button ok = (Button) findViewById(R.id.dialog_about_btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();

            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                getRecommend();
                // View changes are posted back because they cannot be made from this worker
                // thread; mList stays null when the download or parse fails, so no rows are added.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mList != null){
                            for (final HashMap<String,String> data:mList){
                                // skip the entry for this app itself
                                String packagename = context.getApplicationContext().getPackageName();
                                if(!packagename.equals(data.get("package"))){
                                    View view = addLayout(data);
                                    content.addView(view);
                                }
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private View addLayout(final HashMap<String,String> data){
        View listview = LayoutInflater.from(context).inflate(R.layout.list_recommend,null);
        listview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.get("url")));
                // Starting an activity from the application context rather than an activity
                // requires FLAG_ACTIVITY_NEW_TASK.
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(browserIntent);
            }
        });

        ImageView imgIcon = (ImageView)listview.findViewById(R.id.imgIcon);
        // Loads the icon URL asynchronously through Universal Image Loader's shared instance.
        ImageLoader.getInstance().displayImage(data.get("icon"),imgIcon);

        TextView txtTitle =(TextView)listview.findViewById(R.id.txtTitle);
        txtTitle.setText(data.get("name"));
        TextView txtContent = (TextView) listview.findViewById(R.id.txtContent);
        txtContent.setText(data.get("content"));
        return listview;
    }

    private void getRecommend() {
        ParseXmlService service = new ParseXmlService();
        try {
            URL url = new URL(URL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only the read timeout is set, at 10 seconds; any exception, including a timeout or
            // parse failure, is logged and leaves mList unchanged.
            conn.setReadTimeout(10 * 1000);
            conn.setRequestMethod("GET");
            InputStream inStream = conn.getInputStream();
            mList = service.parseRecommendXml(inStream);
        } catch (Exception e) {
            Log.e("update",e.toString());
        }
    }
}
