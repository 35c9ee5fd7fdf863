/*
 * Runs named server-side database procedures and functions through AES-encrypted POST requests and
 * turns the JSON reply into results. Each loader posts params to one of four UrlAddress endpoints.
 * It lets the AsyOkHttpThread vet the response and decrypt the body, then parses the JSON with
 * Gson into ResultProc. A code of "200" returns the server data. Any other code comes back as a
 * single ProcResult carrying the server message, or for functions as the message string itself.
 * checkProcResultParse scans such lists for the first error entry.
 */
package cn.belsavan.mobileoffice_cn.utils.network;

import cn.belsavan.mobileoffice_cn.entity.ProcResult;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultProc;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;

public class HttpDBHelper {

    private final static String TAG="HttpDBHelper";

    /**
     * Adds proc_name to the caller's map, so the entry stays there if the map is reused.
     */
    public static List<ProcResult> loadOracleProc(AsyOkHttpThread thread,OkHttpUtils httpUtils,String procName
            , HashMap<String,String> params)throws Exception {
        params.put("proc_name",procName);
        Response response=httpUtils.postAESRequest(UrlAddress.OA_DB_PROC,params);
        String result=null;
        // When dealResponse returns true, null is returned without reading the body.
        if(thread.dealResponse(response)){
            return null;
        }
        // requireNonNull throws for a response without a body. string() reads the body fully and
        // closes it.
        result=Objects.requireNonNull(response.body()).string();
        Gson gson=new Gson();
        Log.i(TAG,"exec:"+UrlAddress.OA_DB_PROC+" params:"+params) ;
        // The raw body goes through dealAESResult first, so the JSON is only parsed after
        // decryption.
        ResultProc resultData=gson.fromJson(thread.dealAESResult(result),ResultProc.class);
        List<ProcResult> data=new ArrayList<>();
        // Only the exact string "200" counts as success, and then the server list is returned as
        // is. Otherwise the list below holds one ProcResult built from the message.
        if("200".equals(resultData.getCode()))
            return resultData.getData();
        else{
            Log.i(TAG,"result failed :"+UrlAddress.OA_DB_PROC+" result:"+resultData);
            data.add(new ProcResult(resultData.getMsg() ) ) ;
        }
        return data;
    }

    /**
     * Same flow as loadOracleProc, except that no proc_name is added and params is posted exactly
     * as given.
     */
    public static List<ProcResult> loadOracleProcNum(AsyOkHttpThread thread, OkHttpUtils httpUtils, HashMap<String,String> params)throws Exception {
        Response response=httpUtils.postAESRequest(UrlAddress.OA_DB_PROC,params);
        String result=null;
        if(thread.dealResponse(response)){
            return null;
        }
        result=Objects.requireNonNull(response.body()).string();
        Gson gson=new Gson();
        Log.i(TAG,"exec:"+UrlAddress.OA_DB_PROC+" params:"+params) ;
        ResultProc resultData=gson.fromJson(thread.dealAESResult(result),ResultProc.class);
        List<ProcResult> data=new ArrayList<>();
        if("200".equals(resultData.getCode()))
            return resultData.getData();
            else{
                Log.i(TAG,"result failed :"+UrlAddress.OA_DB_PROC+" result:"+resultData);
                data.add(new ProcResult(resultData.getMsg() ) ) ;
            }
            return data;
    }

    /**
     * Posts to the function endpoint with func_name. On success it returns the result of the first
     * data entry, so an empty data list throws IndexOutOfBoundsException. On failure it returns
     * the server message.
     */
    public static String loadOracleFun(AsyOkHttpThread thread,OkHttpUtils httpUtils,String procName ,
                                       HashMap<String,String> params)throws Exception {
        params.put("func_name",procName);
        Response response=httpUtils.postAESRequest(UrlAddress.OA_DB_FUNC,params);
        String result=null;
        if(thread.dealResponse(response)){
            return null;
        }
        result=Objects.requireNonNull(response.body()).string();
        Gson gson=new Gson();
        Log.i(TAG,"exec:"+UrlAddress.OA_DB_FUNC+" params:"+params) ;
        ResultProc resultData=gson.fromJson(thread.dealAESResult(result),ResultProc.class);
        if("200".equals(resultData.getCode()))
            return resultData.getData().get(0).getResult();
        Log.i(TAG,"result failed :"+UrlAddress.OA_DB_FUNC+" result:"+resultData);
        return resultData.getMsg();
    }

    /**
     * Treats type -1 or -2 as an error entry. Null comes back for a null list, an empty list, or a
     * list with no qualifying entry.
     */
    public static String checkProcResultParse(List<ProcResult> result){
        if(result==null){
            return null;
        }else{
            // 返回第一个类型为 -1 或 -2 且不含 ORA-24338 的结果文本
            for(ProcResult data:result){
                if(-1 == data.getType()||-2==data.getType()){
                    // contains is called on every error entry's text, so that text must not be
                    // null.
                    if(!data.getStrResult().contains("ORA-24338"))
                        return data.getStrResult();
                }

            }

        }

        return null;

    }



    /**
     * Mirrors loadOracleProc against the YW_PROC endpoint.
     */
    public static List<ProcResult> loadOracleYWProc(AsyOkHttpThread thread,OkHttpUtils httpUtils,String procName
            , HashMap<String,String> params)throws Exception {
        params.put("proc_name",procName);
        Response response=httpUtils.postAESRequest(UrlAddress.YW_PROC,params);
        String result=null;
        if(thread.dealResponse(response)){
            return null;
        }
        result=Objects.requireNonNull(response.body()).string();
        Gson gson=new Gson();
        Log.i(TAG,"exec:"+UrlAddress.YW_PROC+" params:"+params) ;
        ResultProc resultData=gson.fromJson(thread.dealAESResult(result),ResultProc.class);
        List<ProcResult> data=new ArrayList<>();
        if("200".equals(resultData.getCode()))
            return resultData.getData();
        else{
            Log.i(TAG,"result failed :"+UrlAddress.YW_PROC+" result:"+resultData);
            data.add(new ProcResult(resultData.getMsg() ) ) ;
        }
        return data;
    }

    /**
     * Mirrors loadOracleProcNum against YW_PROC, posting params unchanged.
     */
    public static List<ProcResult> loadOracleYWProcNum(AsyOkHttpThread thread,OkHttpUtils httpUtils, HashMap<String,String> params)throws Exception {
        Response response=httpUtils.postAESRequest(UrlAddress.YW_PROC,params);
        String result=null;
        if(thread.dealResponse(response)){
            return null;
        }
        result=Objects.requireNonNull(response.body()).string();
        Gson gson=new Gson();
        Log.i(TAG,"exec:"+UrlAddress.YW_PROC+" params:"+params) ;
        ResultProc resultData=gson.fromJson(thread.dealAESResult(result),ResultProc.class);
        List<ProcResult> data=new ArrayList<>();
        if("200".equals(resultData.getCode()))
            return resultData.getData();
        else{
            Log.i(TAG,"result failed :"+UrlAddress.YW_PROC+" result:"+resultData);
            data.add(new ProcResult(resultData.getMsg() ) ) ;
        }
        return data;
    }

    /**
     * Mirrors loadOracleFun against YW_FUNC, adding func_name to the caller's map.
     */
    public static String loadOracleYWFun(AsyOkHttpThread thread,OkHttpUtils httpUtils,String procName,
                                         HashMap<String,String> params)throws Exception {
        params.put("func_name",procName);
        Response response=httpUtils.postAESRequest(UrlAddress.YW_FUNC,params);
        String result=null;
        if(thread.dealResponse(response)){
            return null;
        }
        result=Objects.requireNonNull(response.body()).string();
        Gson gson=new Gson();
        Log.i(TAG,"exec:"+UrlAddress.YW_FUNC+" params:"+params) ;
        ResultProc resultData=gson.fromJson(thread.dealAESResult(result),ResultProc.class);
        if("200".equals(resultData.getCode()))
            return resultData.getData().get(0).getResult();
        Log.i(TAG,"result failed :"+UrlAddress.YW_FUNC+" result:"+resultData);
        return resultData.getMsg();
    }
}
