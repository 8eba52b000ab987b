/*
 * Builds the block-word patterns from a list of words fetched from the server. fetchBlockWords
 * sends the request and, on success, extractBlockListFromResponse joins the words into two regex
 * strings. The matching getters hand these out, and BlockWordEditText reads them through
 * ConvoInstanceFactory. Both strings are null until the first successful response and empty when
 * the server returns no words.
 */
package com.synodor.android.blockword;

import android.content.Context;

import com.synodor.android.blockword.model.BlackWordsModel;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.util.Log;
import com.synodor.android.util.ServerCommunicator;

import java.util.List;

public class BlockWordManager {

    private ServerResponseReceiver.Receiver<List<BlackWordsModel>> receiver;
    private Context context;
    /**
     * Read through the getters by BlockWordEditText; null until a response has been handled.
     */
    public  String blockWordsRegix;
    public  String blockWordsRegixwithoutspace;

    public BlockWordManager( Context context) {

        this.context = context;
    }

    /**
     * Asynchronous; the patterns change only when the success callback runs.
     */
    public void fetchBlockWords(Context context){

        ServerCommunicator.fetchBlockWords(new ServerResponseReceiver.Receiver<BlackWordsModel>() {
            @Override
            public void onReceiveResultSuccess(BlackWordsModel responseObject,ConvoObject requestObject) {
                extractBlockListFromResponse(responseObject);

                Log.d("", "TagRequest - success - success: " + " requestObject: " + requestObject);
            }

            @Override
            public void onReceiveResultFailure(String response,String error,ConvoObject requestObject,int statusCode) {

                // A failed request only logs, so any previously built patterns stay in use.
                Log.d("", "TagRequest - onReceiveResultFailure - errorResponse: " + response + " requestObject: " + requestObject);
            }

            @Override
            public void onReceiveResultProgress(int current,int total) {

            }
        },context);
    }


    /**
     * Rebuilds both pattern strings from the response, replacing whatever was set before.
     */
    private void extractBlockListFromResponse(BlackWordsModel response){


        String regex = "";
        String regexwithoutspace = "";

        // An absent or empty word list stores empty strings, which BlockWordEditText treats as
        // nothing to block.
        if (response==null  || response.getData()==null || response.getData().size()==0){
            setBlockWordsRegix(regex);
            setBlockWordsRegixwithoutspace(regexwithoutspace);
            return;
        }

        // Leading group: a blocked word must follow the start of text or a space, digit, newline
        // or listed punctuation. This keeps matches to whole words.
        String accumulatedString = "(^|\\-|\\[|\\]|\\||\\/|\\{|\\}|\\(|\\)|\\*|\\+|\\?|\\.|\\=|\\" +
                "" +
                "%|#|\\_|\\*|\\!|&|[0-9]|:|\\n|\\,| )" + "(";
        String accumulatedString_1 = "(^|\\-|\\[|\\]|\\||\\/|\\{|\\}|\\(|\\)|\\*|\\+|\\?|\\.|\\=|\\%|#|\\_|\\*|\\!|&|[0-9]|:|\\n|\\,| )" + "(";

        // Joins every word except the last with "|". The words go in as-is, so each entry is read
        // as regex syntax. For ["foo","bar"], the middle becomes "(foo|bar)".
        for (int i = 0; i < response.getData().size()-1; i++) {
            accumulatedString += response.getData().get(i);
            accumulatedString_1 += response.getData().get(i);

            accumulatedString += "|";
            accumulatedString_1 += "|";

        }
        accumulatedString += response.getData().get(response.getData().size()-1);
        accumulatedString_1 += response.getData().get(response.getData().size()-1);

        accumulatedString += ")";
        accumulatedString_1 += ")";

        // Trailing group mirrors the leading one, with "$" allowing a match at the end of text.
        accumulatedString += "($|\\-|\\[|\\]|\\||\\/|\\{|\\}|\\(|\\)|\\*|\\+|\\?|\\.|\\=|\\%|#|\\_|\\*|\\!|&|[0-9]|:|\\n|\\,| )";
        accumulatedString_1 += "($|\\-|\\[|\\]|\\||\\/|\\{|\\}|\\(|\\)|\\*|\\+|\\?|\\.|\\=|\\%|#|\\_|\\*|\\!|&|[0-9]|:|\\n|\\,| )";


        setBlockWordsRegix(accumulatedString);
        setBlockWordsRegixwithoutspace(accumulatedString_1);
    }

    public String getBlockWordsRegix() {
        return blockWordsRegix;
    }

    public void setBlockWordsRegix(String blockWordsRegix) {
        this.blockWordsRegix = blockWordsRegix;
    }

    public String getBlockWordsRegixwithoutspace() {
        return blockWordsRegixwithoutspace;
    }

    public void setBlockWordsRegixwithoutspace(String blockWordsRegixwithoutspace) {
        this.blockWordsRegixwithoutspace = blockWordsRegixwithoutspace;
    }

    public void destroy() {
    }

}
