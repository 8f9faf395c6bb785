package com.galteren.android.core.quiz.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.audio.player.SimpleMediaPlayer;
import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.models.InternalModels;

import java.util.Arrays;

/**
 * The list adapter for the match game result list
 */
public class ResultListAdapter extends BaseAdapter {

    //The LayoutInflater used for inflating the views
    private LayoutInflater inflater;
    //Context passed by calling activity
    private Context context;
    
    // The rows are an array of QuizWord objects paired with booleans
    // for the two responses.
    private Row[] rows;
    
    //The speaker image clicking listener for each item in the list
    private View.OnClickListener speakerListener = 
                new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Retrieve the tag of the view that was clicked
                    String audioUrl = v.getTag().toString() != null ? v.getTag().toString() : null;
                    if(audioUrl != null)
                    {
                        SimpleMediaPlayer.play(context, audioUrl);
                    }
                }
            };
        
    /**
     * Initialize an array of paired words and responses that can be displayed. 
     * 
     * @param wordID The unique IDs of the words to display
     * @param wordMatchStatus The match status of the word (true for right)
     * @param wordReverseStatus The reverse match status of the word (true for right)
     */
    public ResultListAdapter(Activity act, int[] wordID, boolean[] wordMatchStatus, boolean[] wordReverseStatus)
    {
        context = act;
        inflater = act.getLayoutInflater();
        
        //Load the rows with the QuizWord paired to their responses
        rows = new Row[wordID.length];
        ReflectionDB db = ReflectionDB.getInstance(act);
        // One database connection is opened for every row lookup and closed once all rows are
        // loaded.
        SQLiteDatabase sqldb = db.openDB();
        // The three arrays must be at least as long as wordID; index i of each belongs to the same
        // word.
        for(int i = 0; i < wordID.length; ++i)
            rows[i] = new Row(db, sqldb, wordID[i], wordMatchStatus[i], wordReverseStatus[i]);
        sqldb.close();
        
        //Sort the result list alphabetically
        Arrays.sort(rows);
    }
    
    @Override
    public int getCount() {
        return rows.length;
    }

    @Override
    public Object getItem(int position) {
        return rows[position].word;
    }

    @Override
    public long getItemId(int position) {
        return rows[position].word.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        
        // Recycled views keep their holder in the tag, so findViewById only runs when a row is
        // first inflated.
        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.ec_quiz_result_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.wordLabel        = (TextView)convertView.findViewById(R.id.word_label);
            viewHolder.wordMatchStatus  = (ImageView)convertView.findViewById(R.id.word_match_status);
            viewHolder.wordReverseStatus= (ImageView)convertView.findViewById(R.id.word_reverse_status);
            viewHolder.wordSpeakerImg   = (ImageView)convertView.findViewById(R.id.word_speaker_img);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        
        //Setup all the information for this cell
        Row row = rows[position];
        InternalModels.QuizWord theWord = row.word;
        viewHolder.wordLabel.setText(theWord.getName());
        
        //Setup the speaker image
        if( theWord.getAudioURL() != null)
        {
            viewHolder.wordSpeakerImg.setTag(theWord.getAudioURL());
            viewHolder.wordSpeakerImg.setOnClickListener(speakerListener);
        }
        else
        {
            //Clear what a recycled view may still hold from another word
            viewHolder.wordSpeakerImg.setTag(null);
            viewHolder.wordSpeakerImg.setOnClickListener(null);
        }
        
        //Setup the match images depending on the student response
        if(row.matchCorrect)
            viewHolder.wordMatchStatus.setBackgroundResource(R.drawable.quiz_green_check);
        else
            viewHolder.wordMatchStatus.setBackgroundResource(R.drawable.quiz_red_check);
        
        if(row.revMatchCorrect)
            viewHolder.wordReverseStatus.setBackgroundResource(R.drawable.quiz_green_check);
        else
            viewHolder.wordReverseStatus.setBackgroundResource(R.drawable.quiz_red_check);
        
        return convertView;
    }
    
    private class Row implements Comparable<Row> {
        public InternalModels.QuizWord word;
        public boolean matchCorrect;
        public boolean revMatchCorrect;

        private Row(ReflectionDB refDB, SQLiteDatabase sqldb, int wordId, boolean match, boolean reverse) {
            matchCorrect = match;
            revMatchCorrect = reverse;
            // The word is found by its id compared as text; the retrieve result is used without a
            // null check, so every id must exist in the database.
            word = refDB.retrieve(sqldb, new InternalModels.QuizWord(), "id", "" + wordId);
        }
        
        @Override
        public int compareTo(Row another) {
            // The comparison is case-sensitive, so capitalised names sort before lowercase ones.
            return word.getName().compareTo(another.word.getName());
        }
    }

    /**
     * Helper structure for storing the inflated views for the list
     * 
     * This is done to prevent
     * calling findViewById() unnecessarily.
     */
    public static class ViewHolder {
        TextView wordLabel;
        ImageView wordMatchStatus;
        ImageView wordReverseStatus;
        ImageView wordSpeakerImg;
    }
}
