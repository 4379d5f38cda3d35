/*
 * Dictionary lookup screen. The button URL-encodes the typed text and loads the search page for it
 * in a WebView, and a custom WebViewClient handles every link tapped in that page. Pronunciation
 * links open an audio URL for the last searched word. Sentence-audio links open only when they
 * carry an http or https address, and any other link reloads the search for the last word instead
 * of following the link.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

public class MAYouDaoWordSearch extends MAActivity {
    ///////////UI////////////////////
    Button mBtnSearch;
    WebView webResult;
    EditText edtWord;

    ///////////////////////////////////////////
    MAYouDaoWordSearch me;
    /**
     * This holds the last text submitted by doSearch, URL-encoded, and is used to rebuild URLs when
     * links are clicked. Before the first search it is null, and String.format would insert the text
     * "null".
     */
    String strWord;

    ///////////////////////////////////////////

    private static String URL_WORD_SEARCH = "http://dict.youdao.com/dp/dp?q=%s&version=android_1.1&keyfrom=YOUR_KEYFROM";
    private static String URL_WORD_SPEECH_A = "speech:";
    private static String URL_WORD_SPEECH = "http://dict.youdao.com/dictvoice?audio=%s";
    private static String URL_SENTENCE_SPEECH = "audio:";
    ///////////////////////////////////////////////


    /**
     * Set Content View
     */
    protected void SubSetContentView() {
        setContentView(R.layout.mayoudaodict);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        me = this;

        /////////Set Buttons////////////

        mBtnSearch = (Button) findViewById(R.id.btnYouDaoSearch);
        webResult = (WebView) findViewById(R.id.maYouDaowebview);
        edtWord = (EditText) findViewById(R.id.edtYouDaoWord);
        mBtnSearch.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            doSearch();
        } });

         webResult.getSettings().setJavaScriptEnabled(true); // run javascript for page
         webResult.setWebViewClient(new WebViewClient(){
        // Returning true for every URL means the WebView never loads a tapped link itself; only
        // the branches below decide what happens.
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            String urlAct = String.format(URL_WORD_SEARCH, strWord);
            // speech: links ignore their own content, and the audio URL is built from strWord, the
            // last searched word.
            if ( url.startsWith(URL_WORD_SPEECH_A)) {
               urlAct = String.format(URL_WORD_SPEECH, strWord);
               Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(urlAct));
               startActivity(intent);
            }else if ( url.startsWith(URL_SENTENCE_SPEECH)) {
               urlAct = url.replace(URL_SENTENCE_SPEECH, "");

               Uri audioUri = Uri.parse(urlAct);
               String scheme = audioUri.getScheme();
               if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                  Intent intent=new Intent(Intent.ACTION_VIEW,audioUri);
                  startActivity(intent);
               }
            }
            else {
               view.loadUrl(urlAct);
            }
            return true;
         }
     });
    }
        /**
     * Search the word in youdao.
     */
    private void doSearch() {

          // Uri.encode turns, for example, hello world into hello%20world before it goes into the
          // URL. strWord is updated even when the input is empty.
          strWord = Uri.encode(edtWord.getText().toString());
          // Empty input loads nothing, and the page stays as it was.
          if ( strWord.length() > 0 ) {
             String strWordUrl = String.format(URL_WORD_SEARCH, strWord);
             webResult.loadUrl(strWordUrl);

          }

    }

}
