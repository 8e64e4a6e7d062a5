/*
 * Sends support-ticket requests (new question, follow-up, reply list, close with rating, question
 * list, new-reply check) and uploads the images attached to a question. Each request method stores
 * the caller's callback in the static mServiceCallback and the target URL in the static mHttpUrl,
 * then starts an ExecuteTask that sends "jsonStr=" plus the JSON through Brasaria_Go_Http and maps
 * the response's "status" to success ("0") or failure. Image upload runs on its own thread
 * instead: each image is shrunk to a JPEG of at most about 200 KB, gzipped to a temp file, sent as
 * a multipart POST and then deleted. Because the URL and callback are shared statics, each request
 * and each upload reads whatever the most recent call stored, so calls are meant to run one at a
 * time. getInstance must be called with a Context before any request, since ExecuteTask builds its
 * HTTP helper from mContext.
 */
package brasaria.android.opservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

import brasaria.android.callback.Brasaria_OpServiceCallBack;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import org.apache.commons.codec.binary.Base64;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class Brasaria_OpService_Net {
    /**
     * Overwritten on every getInstance call and read later on a background thread, so it holds the
     * last Context passed in, not the one current when a request started.
     */
    private static Context mContext; //上下文

    /**
     * Single shared instance; the private constructor below keeps it the only one.
     */
    private static final Brasaria_OpService_Net INSTANCE =new Brasaria_OpService_Net();
    private Brasaria_OpService_Net(){}
    /**
     * ExecuteTask gets this value as an argument when it is started, but postImageFile reads the
     * field itself while its thread runs.
     */
    private static String mHttpUrl; // Http 请求地址

    /**
     * Replaced by every request method. postImageFile sets it to null after reporting, so an
     * upload reports at most once.
     */
    private static Brasaria_OpServiceCallBack mServiceCallback;                    //服务回调

    // get Instance
    public static Brasaria_OpService_Net getInstance(Context context) {
        mContext = context;
        return INSTANCE;
    }

    /*************************
     * 初始化
     * ***********************
     */
    public static final String SERVICE_Init = "001012";          //初始化

    //Op_Service项目ID
    /*************************
     * 提交问题
     * ***********************
     */
    public static final String SERVICE_SubmitQuestion = "001014";  //提交问题
    /**
     * Does nothing, and reports nothing, when callBack is null; that null check applies to every
     * request method here.
     */
    public void toSubmitQuestion(String categoryId,String detail,String phoneNum,String eMail,String imageNum,Brasaria_OpServiceCallBack callBack){
        if (callBack!=null){
            mServiceCallback=callBack;
            // 设置SERVICE地址
            setServiceHttpUrl(SERVICE_SubmitQuestion);
            // 数据请求..
            try {
                JSONObject jStr = new JSONObject();
                jStr.put("categoryId", categoryId);
                jStr.put("detail", detail);
                jStr.put("mobile", phoneNum);
                jStr.put("email", eMail);
                jStr.put("pNum", imageNum);
                // Takes the role name from the entry model's game info and Base64-encodes it.
                // replaceAll strips CR and LF so the value stays on one line; a null model or role
                // name throws and ends in Brasaria_Fail(null).
                String roleName=new String(Base64.encodeBase64(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName().getBytes())).replaceAll("\r|\n", "");
                jStr.put("roleName",roleName);
                // An AsyncTask instance can be executed only once, so each request creates a new
                // one.
                ExecuteTask rTask = new ExecuteTask();
                rTask.execute(mHttpUrl, jStr.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
                if (mServiceCallback != null) {
                    mServiceCallback.Brasaria_Fail(null);
                }
            }
        }
    }

    /*************************
     * 提交补充提问
     * ***********************
     */
    public static final String SERVICE_AddQuestion = "001015";  //提交补充提问
    /**
     * Adds a follow-up to the existing question qId; no role name is sent here.
     */
    public void toSubmitAddQuestion(String qId,String detail,String imageNum,Brasaria_OpServiceCallBack callBack){
        if (callBack!=null){
            mServiceCallback=callBack;
            // 设置SERVICE地址
            setServiceHttpUrl(SERVICE_AddQuestion);
            // 数据请求..
            try {
                JSONObject jStr = new JSONObject();
                jStr.put("qId", qId);
                jStr.put("detail", detail);
                // Fixed value for every follow-up sent through this method.
                jStr.put("replayType", "1");
                jStr.put("pNum", imageNum);
                ExecuteTask rTask = new ExecuteTask();
                rTask.execute(mHttpUrl, jStr.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
                if (mServiceCallback != null) {
                    mServiceCallback.Brasaria_Fail(null);
                }
            }
        }
    }
    /*************************
     * 提交图片
     * ***********************
     */
    public static final String ImagePath="/DCIM/data/o_our/tempImage/";                 //设置图片路径

    public static final String SERVICE_UpImage = "001017";  //提交图片
    public static final String EXT = ".gz";
    public static final int BUFFER = 1024;
    /**
     * The qId, childId and index values go into the JSON query of every image upload; image file
     * names are built from qId, childId and list position.
     */
    public void toUpdateImage(final String qId,final String childId,final String index,Brasaria_OpServiceCallBack callBack){
        if (callBack!=null){
          mServiceCallback=callBack;
            try {
                final Map<String, String> params=new HashMap<String, String>();
                params.put("qId", qId);
                params.put("childId", childId);
                params.put("index", index);

                // Read on the calling thread and iterated on the new thread, so the list is used
                // as it stands when the loop reaches each entry.
                final List<String> imageNameList =Brasaria_OpService_Update_Image.getInstance().getUpateImgName();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // With an empty list the loop does not run, and no callback is ever
                        // invoked.
                        int size=imageNameList.size();
                        Logs.i("info", "toUpdateImage size ="+size);
                        if (size>0){
                            for (int i=0;i<size;i++){
                                String imagePath=imageNameList.get(i);
                                String imageType=getImageType(imagePath);
                                // Example: qId "12", childId "3", second path "/x/a.png" gives
                                // "12_3_2.png".
                                String imageName=qId+"_" +childId+"_"+ Integer.toString(i+1)+"."+imageType;
                                Logs.i("info", "updateimage imagename="+imageName);
                                // 设置SERVICE地址
                                setServiceHttpUrl(SERVICE_UpImage);
                                // Uploads run one after another on this thread; last is true only
                                // for the final index, so only that image can report success.
                                postImageFile(params,imageName,new File(imagePath),i==size-1);
                            }
                        }
                    }
                }).start();
            }catch (Exception e){
                if (mServiceCallback!=null){
                    mServiceCallback.Brasaria_Fail(null);
                }
            }
        }
    }


    /*************************
     * 回复列表
     * ***********************
     */
    public static final String SERVICE_ReplyList = "001018";        //回复列表
    /**
     * Asks for the replies to question qId.
     */
    public void getReplyList(String qId,Brasaria_OpServiceCallBack callBack){
        if (callBack!=null){
            mServiceCallback=callBack;
            // 设置SERVICE地址
            setServiceHttpUrl(SERVICE_ReplyList);
            // 数据请求..
            try {
                JSONObject jStr = new JSONObject();
                jStr.put("qId", qId);
                ExecuteTask rTask = new ExecuteTask();
                rTask.execute(mHttpUrl, jStr.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
                if (mServiceCallback != null) {
                    mServiceCallback.Brasaria_Fail(null);
                }
            }
        }
    }
    /*************************
     * 关闭问题
     * ***********************
     */
    public static final String SERVICE_CloseQuestion = "001016";                 //关闭问题
    /**
     * Closes question qId with a star rating, using the close service code.
     */
    public void submitQuestionEvaluate(String qId,String valuateStars,Brasaria_OpServiceCallBack callBack){
        if (callBack!=null){
            mServiceCallback=callBack;
            // 设置SERVICE地址
            setServiceHttpUrl(SERVICE_CloseQuestion);
            // 数据请求..
            try {
                JSONObject jStr = new JSONObject();
                jStr.put("qId", qId);
                jStr.put("valuateStars", valuateStars);
                ExecuteTask rTask = new ExecuteTask();
                rTask.execute(mHttpUrl, jStr.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
                if (mServiceCallback != null) {
                    mServiceCallback.Brasaria_Fail(null);
                }
            }
        }
    }
    /*************************
     * 问题列表
     * ***********************
     */
    public static final String SERVICE_QuestionList = "001021";                 //问题列表
    public void getQuestionlist(Brasaria_OpServiceCallBack callBack){
        if (callBack!=null){
            mServiceCallback=callBack;
            // 设置SERVICE地址
            setServiceHttpUrl(SERVICE_QuestionList);
            // 数据请求..
            try {
                // Sends "{}", which is not empty, so ExecuteTask still takes the jsonStr branch.
                JSONObject jStr = new JSONObject();
                ExecuteTask rTask = new ExecuteTask();
                rTask.execute(mHttpUrl, jStr.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
                if (mServiceCallback != null) {
                    mServiceCallback.Brasaria_Fail(null);
                }
            }
        }
    }
    /*************************
     * 获取有更新的回复列表
     * ***********************
     */
    public static final String SERVICE_GetNewReplyInfo = "001024";    //获取有更新的回复列表
    public void getNewReplyInfo(Brasaria_OpServiceCallBack callBack){
        if (callBack!=null){
            mServiceCallback=callBack;
            // 设置SERVICE地址
            setServiceHttpUrl(SERVICE_GetNewReplyInfo);
            // 数据请求..
            try {
                // Same empty-body request as the question list, sent to the new-reply service.
                JSONObject jStr = new JSONObject();
                ExecuteTask rTask = new ExecuteTask();
                rTask.execute(mHttpUrl, jStr.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
                if (mServiceCallback != null) {
                    mServiceCallback.Brasaria_Fail(null);
                }
            }
        }
    }
    /**
     * 获得HttpUrl地址
     * @return 返回 HttpUrl地址
     */
    public String getServiceHttpUrl() {
        return mHttpUrl;
    }

    /**
     * 设置HTTP URL地址
     * @param service 服务编号
     */
    public void setServiceHttpUrl(String service) {
        // Example: the init URL from Brasaria_OpService_Entry plus "001018" plus ".htm". The base
        // must already end with whatever separator the server expects.
        mHttpUrl = Brasaria_OpService_Entry.getInstance().getInitUrl()+service+".htm";
    }

    /**
     * Used both by ExecuteTask and as extra request properties on the multipart upload.
     */
    public static HashMap<String, String> getHeader(){
        return Brasaria_Statics.getHeader();
    }


    /**
     * 执行提交数据的异步类
     */
    private static class ExecuteTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            // urls[0] is the service URL and urls[1] the JSON text. On an exception s stays "",
            // which onPostExecute fails to parse and reports as Brasaria_Fail(null).
            String s = "";
            try {
                Brasaria_Go_Http http = new Brasaria_Go_Http(mContext);
                Logs.i("info", "doInBackground res="+ urls[1]);
                // Only a blank JSON string is sent without the jsonStr parameter.
                if (!Brasaria_Statics.IsNull(urls[1])) {            //当参数不为空时,
                    s = http.Get_HttpString(urls[0], "jsonStr=" + urls[1], false, true, getHeader(),0);
                } else {
                    s = http.Get_HttpString(urls[0], "", false, true, getHeader(),0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    Logs.i("info", "onPostExecute res="+ result);
                    JSONObject jStr = new JSONObject(result);
                    // get throws when "status" is missing, which the catch turns into
                    // Brasaria_Fail(null). The compare is against the String "0", so a numeric 0
                    // would fall through to the final branch.
                    if (jStr.get("status") != null && jStr.get("status").equals("0")) {
                        if (mServiceCallback != null) {
                            mServiceCallback.Brasaria_Success(jStr);
                        }
                    }else if (jStr.get("status") != null && jStr.get("status").equals("1")) {
                        if (mServiceCallback != null) {
                            mServiceCallback.Brasaria_Fail(jStr);
                        }
                    }else {
                        if (mServiceCallback != null) {
                            mServiceCallback.Brasaria_Fail(jStr);
                        }
                    }
                } else {
                    if (mServiceCallback != null) {
                        mServiceCallback.Brasaria_Fail(null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mServiceCallback != null) {
                    mServiceCallback.Brasaria_Fail(null);
                }
            }

        }
    }

    private String getImageType(String path){
        // Returns the text after the last dot, e.g. "/a/b.jpg" gives "jpg"; with no dot
        // lastIndexOf is -1 and the whole path comes back.
        String type=path.substring(path.lastIndexOf(".")+1);
        Logs.i("info", "getImageType ="+type);
        return type;
    }
    /**********************
     * 上传图片
     * @param params    上传参数
     * @param fileName  上传图片名字
     * @param file      上传图片路径
     * @param last      the upload's last picture: only its success is reported
     **********************
     */
    private static void postImageFile(Map<String, String> params,String fileName,File file,boolean last){
        // Fixed multipart boundary, used both in the Content-Type header and to frame the single
        // file part.
        String BOUNDARY = "itcast"; // 边界
        String PREFIX = "--";//前缀
        String LINEND = "\r\n";//换行
        String MULTIPART_FROM_DATA = "multipart/form-data";//文件上传类型
        String CHARSET = "UTF-8";

        String imageZipPath="";
        HttpURLConnection conn = null;
        try{
            JSONObject jStr = new JSONObject();
            for(Map.Entry<String, String> entry:params.entrySet()){
                jStr.put(entry.getKey(), entry.getValue());
            }

            // The parameters travel as URL-encoded JSON in the query string; the body carries only
            // the file part.
            String postUrl=mHttpUrl+"?jsonStr="+URLEncoder.encode(jStr.toString(), "UTF-8");
            Logs.i("info", "postImageFile url  == "+postUrl);
            URL url = new URL(postUrl);
            conn = (HttpURLConnection) url.openConnection();
            // Only the read timeout is set; the connect timeout stays at the connection default.
            conn.setReadTimeout(30 * 1000); // 30秒超时
            conn.setDoInput(true);          // 设置允许输入
            conn.setDoOutput(true);
            conn.setUseCaches(false);       // 不缓存
            conn.setRequestMethod("POST");  //使用POST请求
            conn.setRequestProperty("connection", "keep-alive");// 维持长连接
            conn.setRequestProperty("Charset", "UTF-8");        // 设置编码
            conn.setRequestProperty("Content-Type",MULTIPART_FROM_DATA+";boundary=" + BOUNDARY);
            HashMap<String, String> mapheader = getHeader();
            if (mapheader != null && mapheader.size() > 0) {
                Iterator<String> iterator = mapheader.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    conn.setRequestProperty(key, mapheader.get(key));
                }
            }

            // getOutputStream starts the request, so every header must already be set above.
            DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
            StringBuilder sb1 = new StringBuilder();
            sb1.append(PREFIX);
            sb1.append(BOUNDARY);
            sb1.append(LINEND);
            // The server receives the file under the field name uploadFile with the name built in
            // toUpdateImage.
            sb1.append("Content-Disposition: form-data; name=\"uploadFile\"; filename=\"" + fileName + "\"" + LINEND);
            sb1.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
            sb1.append(LINEND);
            // The header text is encoded with the platform default charset.
            outStream.write(sb1.toString().getBytes());
            // When no SD card path is found this returns "", and writing to "" throws, which the
            // catch reports as failure.
            imageZipPath=getImageZipPath(file,fileName);
            // The bytes sent are the gzip of the re-encoded JPEG, not the original file.
            compressFile(file,imageZipPath);

            try (InputStream is = new FileInputStream(imageZipPath)) {
                Logs.i("info", "postImageFile getResponseCode InputStream len ="+is.available());
                byte[] buffer = new byte[BUFFER];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
            }
            // The temp gzip is removed right after it is copied, before the response is read.
            File f=new File(imageZipPath);
            if (f.exists()) {
                f.delete();
            }

            outStream.write(LINEND.getBytes());
            // Closing delimiter "--itcast--" followed by CRLF, which ends the multipart body.
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
            outStream.write(end_data);
            outStream.flush();
            Logs.i("info", "postImageFile getResponseCode");
            // Blocks until the server replies.
            int res = conn.getResponseCode();// 请求成功场合是：200
            Logs.i("info", "postImageFile code  == "+res);
            // HttpURLConnection throws an IOException here for error codes of 400 and above, so
            // those reach the catch, not the else branch below.
            InputStream in = conn.getInputStream();
            if (res == HttpURLConnection.HTTP_OK) {
                int ch;
                StringBuilder sb2 = new StringBuilder();
                // Each byte becomes one char, so multibyte UTF-8 text in the reply is not decoded
                // as UTF-8.
                while ((ch = in.read()) != -1) {
                    sb2.append((char) ch);
                }

                Logs.i("info", "postImageFile respon ="+ sb2.toString());
                JSONObject jSon=null;
                boolean mIsSuccess=true;
                String result=sb2.toString();
                if (null != result) {
                    Logs.i("info", "postImageFile res="+ result);
                    jSon = new JSONObject(result);
                    if (jSon.get("status") != null&& jSon.get("status").equals("0")) {
                        mIsSuccess=true;
                    } else if (jSon.get("status") != null
                            && jSon.get("status").equals("1")) {
                        mIsSuccess=false;
                    } else {
                        mIsSuccess=false;
                    }
                } else {
                    mIsSuccess=false;
                }
                // On failure the callback is cleared; the loop in toUpdateImage goes on uploading,
                // but later results reach no callback.
                if (!mIsSuccess) {
                    if (mServiceCallback != null) {
                        mServiceCallback.Brasaria_Fail(null);
                        mServiceCallback = null;
                    }
                }else if (last) {// success once the last picture is up
                    if (mServiceCallback != null) {
                        mServiceCallback.Brasaria_Success(jSon);
                        mServiceCallback = null;
                    }
                }
            }else {
                if (mServiceCallback != null) {
                    mServiceCallback.Brasaria_Fail(null);
                    mServiceCallback = null;
                }
            }
            // These closes run only on the normal path; the catch below only disconnects.
            outStream.close();
            conn.disconnect();
        }catch (Exception e){
            Logs.i("info", "postImageFile e  == "+e);
            // Deletes the temp gzip if the failure happened after it was written.
            File f=new File(imageZipPath);
            if (f.exists()) {
                f.delete();
            }
            if (mServiceCallback != null) {
                mServiceCallback.Brasaria_Fail(null);
                mServiceCallback = null;
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

    }


    /************************
     * 压缩文件
     * @param file          源文件
     * @param zipPath       目标路径
     * @throws Exception    抛出异常
     *************************
     */
    private static void compressFile(File file,String zipPath) throws Exception{
        // The source is the in-memory JPEG from getImageInputStream, not the raw file.
        // try-with-resources closes gos before fos, so the gzip trailer is written first.
        InputStream inis = getImageInputStream(file.getPath());
        try (FileOutputStream fos = new FileOutputStream(zipPath);
                GZIPOutputStream gos = new GZIPOutputStream(fos)) {
            int count;
            byte data[] = new byte[BUFFER];
            while ((count = inis.read(data, 0, BUFFER)) != -1) {
                gos.write(data, 0, count);
            }
            gos.flush();
        }
    }

    /******************
     同时将使用 ByteArrayOutputStream 测试生成的 Bitmap 的大小，
     如果大于 200kb ，将循环将图片以 5% 的质量减小，
     直到图片的大小在 200kb 以内：
     *********************
     */
    private static InputStream getImageInputStream(String fileName)throws Exception{
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true; //先取得图片的长宽
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeFile(fileName, opts);
        // The sample size is chosen for a 480x800 target before the real decode.
        opts.inSampleSize = calculateInSampleSize(opts, 480, 800);//图片要缩放的比例
        //缩放到合适的大小
        opts.inJustDecodeBounds = false;
        // decodeFile returns null for an unreadable or non-image file, and the compress call below
        // then throws; postImageFile catches that and reports failure.
        Bitmap bm = BitmapFactory.decodeFile(fileName, opts);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bm.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Integer KB division means the loop stops once the size is under 201 KB. Quality drops by
        // 5 on each pass: 100, 95, 90 and so on.
        while (baos.toByteArray().length / 1024 > 200) {
            baos.reset();
            options -= 5;
            bm.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        byte[] b = baos.toByteArray();
        Logs.i("info", "op getImageInputStream size ="+b.length/1024+", bmoptions ="+options);
        // The caller gets an in-memory stream, which compressFile reads to the end.
        return new ByteArrayInputStream(b);
    }

    /**
     * 计算缩放比例
     * @param options   Options
     * @param reqWidth  请求宽度
     * @param reqHeight 请求高度
     * @return inSampleSize
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        //源图片的宽度
        int width = options.outWidth;
        // Example: 3000x4000 gives heightRatio round(5.0)=5 and widthRatio round(6.25)=6.
        int height = options.outHeight;
        int inSampleSize = 1;
        // Images within 480x800 on both sides keep sample size 1 and are decoded at full size.
        if (height > reqHeight || width > reqWidth) {
            //计算出实际宽度和目标宽度的比率
            int heightRatio = Math.round((float)height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            // The smaller ratio is taken, so in the example inSampleSize is 5; BitmapFactory
            // rounds that down to 4, a power of two.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }
    /**
     * 取得生成图片的路径
     * @return gzip path
     */
    private static String getImageZipPath(File file,String imageName){
        // Stays "" when Brasaria_Statics.GetSDCardPath returns null, and postImageFile then fails
        // on the empty path.
        String ret="";
        String SDCardPath= Brasaria_Statics.GetSDCardPath();
        if (SDCardPath != null) {
            try {
                // 先设置路径及存储的文件名称
                String DataFilePath = SDCardPath + ImagePath;
                File f = new File(DataFilePath);
                if (!f.exists()) {
                    Logs.i("info", "create DataFilePath");
                    f.mkdirs();//创建文件目录
                }
                // Example: the SD path plus ImagePath plus "12_3_2.jpg.gz".
                ret=DataFilePath+imageName+EXT;
            } catch (Exception e) {
                Logs.i("info", "SaveDataToSD is err,e == " + e);
                // If building the directory throws, the gzip goes next to the source file, e.g.
                // "/x/a.png.gz".
                ret=file.getPath()+EXT;
            }
        }
        return ret;
    }

}
