/*
 * Builds a row of phoneme tiles for one word in a supplied LinearLayout, one inflated tile per
 * whitespace-separated token of the word's pronunciation. "sil" and blank tokens get smaller,
 * background-less tiles. In DIALOG_SPEAK mode with a spoken word, each tile's background shows a
 * GOOD/OKAY/BAD state taken from the matching spoken phoneme; otherwise tiles are gray. Each tile
 * carries an EcPhonemeTileTag that the highlight and touch code read back later.
 * highLightCurrentPhonemeTile fades and scales one tile and scrolls the enclosing
 * HorizontalScrollView, while a touch listener on that scroll view plays the sound of the tile
 * under the finger unless the shared isHighlighting flag is set.
 */
package com.galteren.android.core.newdesign.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.audio.player.SimpleMediaPlayer;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.data.db.progress.EcSpokenPhoneme;
import com.galteren.android.core.data.db.progress.EcSpokenWord;
import com.galteren.android.core.newdesign.util.EcPhonemeSoundUtil;
import com.galteren.android.core.util.ECStringUtils;
import com.galteren.android.core.util.EcConstants;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EcWordPhonemeTile extends TextView
{
	private Context context;
	private EcWord ecWord;
	private EcSpokenWord ecSpokenWord;
	private View view;
	private Handler handler;
	private LinearLayout wordPhonemeTilesContainer;
	private EcConstants.ActivityType activityType;
	private HorizontalScrollView ecPhonemesScrollView;
	private Map<String, Integer> wordSequence;
	/**
	 * Set true when a highlight colour animation starts and false when it ends; while true, the
	 * touch listener returns false and does not handle the event.
	 */
	private boolean isHighlighting;
	/**
	 * Last phoneme token found under the finger, compared by reference in playTouchedPhoneme so
	 * that moving within one tile does not replay its sound on every move event.
	 */
	private String currentPhonemeOnTouch = "";
	
	/**
	 * Tiles are built right away, so each construction clears and refills the container. new
	 * Handler() binds to the calling thread's Looper, so construction needs a thread with a
	 * Looper, such as the UI thread.
	 */
	public EcWordPhonemeTile (Context context, HorizontalScrollView ecPhonemesScrollView, LinearLayout wordPhonemeTilesContainer, EcConstants.ActivityType activityType, EcWord ecWord, EcSpokenWord ecSpokenWord)
	{
		super(context);
		
		this.context = context;
		this.wordPhonemeTilesContainer = wordPhonemeTilesContainer;
		this.activityType = activityType;
		this.ecWord = ecWord;
		this.ecSpokenWord = ecSpokenWord;
		this.ecPhonemesScrollView = ecPhonemesScrollView;
		this.handler = new Handler();
		
		setLayout();
	}
	
	private void setLayout ()
	{
		// Drops tiles from any earlier construction on the same container so rows don't stack up.
		clearPhonemeContainer();
		
		List<String> phonemesList = getPhonemes();
		
		// getPhonemes returns null when the word has no pronunciation; then no tiles are added and
		// no touch listener is attached.
		if (phonemesList != null)
		{
			List<EcSpokenPhoneme> ecSpokenPhonemes = null;
			boolean hasSpokenPhonemes = false;
			
			// Outside DIALOG_SPEAK, ecSpokenPhoneme below stays null, so every tile gets a null
			// state and the gray background.
			if (activityType == EcConstants.ActivityType.DIALOG_SPEAK)
			{
				hasSpokenPhonemes = (ecSpokenWord != null);
				if (hasSpokenPhonemes)
				{
					ecSpokenPhonemes = ecSpokenWord.getSpokenPhonemes();

					setUpEcPhonemesSequenceHashMap(ecSpokenPhonemes);
				}
			}
			
			// Both counters rise once per iteration, so each equals i: id becomes the tile's view
			// id, and the sequence is checked against the spoken phoneme's own sequence.
			int id = 0;
			int ecSpokenPhonemeSequence = 0;
			EcSpokenPhoneme ecSpokenPhoneme = null;
			
			for (int i = 0; i < phonemesList.size(); i++)
			{
				String phoneme = phonemesList.get(i);
				
				if ((activityType == EcConstants.ActivityType.DIALOG_SPEAK && hasSpokenPhonemes))
				{
					// Spoken phonemes are read at the same position as pronunciation tokens, so
					// the spoken list must be at least as long as the token list or get throws
					// IndexOutOfBoundsException.
					ecSpokenPhoneme = getEcSpokenPhoneme(ecSpokenPhonemes.get(i), ecSpokenPhonemeSequence);
				}
				
				view = setPhonemeTileTextAndBackground(ecSpokenPhoneme, phoneme, id);
				
				int tileWidthHeight;
				// Tiles are square: silence and blank tokens use the space dimension for width and
				// height, and all other tokens use the button dimension.
				if (phoneme.equalsIgnoreCase("sil") || ECStringUtils.isBlank(phoneme)){
					tileWidthHeight = context.getResources().getDimensionPixelSize(R.dimen.ec_phoneme_space_size);
				}else{
					tileWidthHeight = context.getResources().getDimensionPixelSize(R.dimen.ec_phoneme_button_size);
				}
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tileWidthHeight, tileWidthHeight);
				wordPhonemeTilesContainer.addView(view, params);
				id++;
				ecSpokenPhonemeSequence++;
			}
			
			// The listener goes on the scroll view rather than on the tiles, so every touch over
			// the strip is hit-tested against the tiles in playTouchedPhoneme.
			ecPhonemesScrollView.setOnTouchListener(phonemeTouchListener);
		}	
	}
	
	public void clearPhonemeContainer ()
	{
		wordPhonemeTilesContainer.removeAllViews();
	}
	
	private View setPhonemeTileTextAndBackground (EcSpokenPhoneme ecSpokenPhoneme, String phoneme, int id)
	{
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the tile's size comes only from the params that setLayout
		// passes to addView.
		TextView phonemeTile = (TextView) vi.inflate(R.layout.ec_phoneme_tiles, null, false);			
		phonemeTile.setText(ECStringUtils.getSinglePhoneme(context, phoneme));
		phonemeTile.setId(id);
		// The state is null when there is no spoken phoneme; the raw token is kept so later code
		// can recognise silence tiles.
		phonemeTile.setTag(new EcPhonemeTileTag(ecSpokenPhoneme, phoneme, getEcSpokenPhonemeState(ecSpokenPhoneme)));
		
		if (phoneme.equalsIgnoreCase("sil") || ECStringUtils.isBlank(phoneme))
		{
			phonemeTile.setBackgroundResource(0);
		}
		else
		{
			phonemeTile.setBackgroundResource(getPhonemeTileBackgound(ecSpokenPhoneme, activityType));
		}
		
		return phonemeTile;
	}
	
	/**
	 * The index counts only non-silent tiles. Each silent tile reached raises it by one. Example:
	 * tiles [a, sil, b] with index 1: at i=1 the index becomes 2, and at i=2 it matches, so b is
	 * animated. Once the index matches, any later tile that also matches must be silent, so at
	 * most one tile is animated.
	 */
	public void highLightCurrentPhonemeTile (int currentPhonemeIndex)
	{
		int phonemeChildCount = wordPhonemeTilesContainer.getChildCount();
		
		for (int i = 0; i < phonemeChildCount; i++)
		{
			TextView child = (TextView) wordPhonemeTilesContainer.getChildAt(i);
			
			EcPhonemeTileTag ecPhonemeTile = (EcPhonemeTileTag) child.getTag();
			String phoneme = ecPhonemeTile.getEcPhoneme();
			if (phoneme.equalsIgnoreCase("sil") || ECStringUtils.isBlank(phoneme))
			{
				currentPhonemeIndex++;
			}
			
			if(currentPhonemeIndex == i)
			{
				// When the highlighted tile is the final child, the strip scrolls back to the left
				// after the animation ends.
				boolean isLast = (phonemeChildCount-1 == currentPhonemeIndex);
					
				if (!(phoneme.equalsIgnoreCase("sil") || ECStringUtils.isBlank(phoneme)))
				{
					animateHighlightedPhonemeTile(child, isLast);
				}
			}
		}
	}
	
	private void scrollHorizontalViewEitherLeftOrRightMost (final boolean doScrollToRight)
	{
		// Scroll to the far right or back to the far left
		ecPhonemesScrollView.post(new Runnable() {
			public void run() {
				if (doScrollToRight)
				{
					ecPhonemesScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
				}
				else
				{
					ecPhonemesScrollView.smoothScrollTo(0, 0);
				}
			}
		});
	}
	
	protected void animateHighlightedPhonemeTile (final TextView phonemeTile, final boolean isLast)
	{
		// check If phoneme tile is visible
		boolean phonemeTileIsVisible = false;
		
		Rect scrollBounds = new Rect();
		wordPhonemeTilesContainer.getHitRect(scrollBounds);
		
		View nextView;
		
		// The tile after the highlighted one is checked, or the tile itself when it is last, so
		// the strip scrolls before the next tile to be highlighted is off screen.
		if (!isLast)
			nextView = wordPhonemeTilesContainer.getChildAt(wordPhonemeTilesContainer.indexOfChild(phonemeTile)+1);
		else
			nextView = phonemeTile;
		
		// getLocalVisibleRect returns false when no part of the view is on screen; the strip then
		// jumps fully right rather than by one tile.
		if (!nextView.getLocalVisibleRect(scrollBounds))
		{
			phonemeTileIsVisible = false;
		}
		else
		{
			phonemeTileIsVisible = true;
		}
		
		if(!phonemeTileIsVisible)
		{
			scrollHorizontalViewEitherLeftOrRightMost(true);
		}
		
		// Stops any scale animation still running on this tile from an earlier highlight so the
		// new one starts fresh.
		phonemeTile.clearAnimation();
		
		final EcPhonemeTileTag ecPhonemeTile = (EcPhonemeTileTag) phonemeTile.getTag();
		
		ColorStateList colorStateListHolder = phonemeTile.getTextColors();
				
		final int startColor = context.getResources().getColor(R.color.transcript_color_highlight);
		final int endColor = colorStateListHolder.getDefaultColor();
		
		// Text colour fades from the highlight colour back to the tile's default text colour over
		// the 400 ms set below.
		ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
		colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			public void onAnimationUpdate (ValueAnimator animator)
			{
				phonemeTile.setTextColor((Integer) animator.getAnimatedValue());
			}
		});
		
		colorAnimation.addListener(new Animator.AnimatorListener()
		{
			public void onAnimationStart (Animator arg0)
			{
				isHighlighting = true;
				
				phonemeTile.setBackgroundResource(R.drawable.ec_phoneme_tile_bg_highlight);
			}
			
			public void onAnimationRepeat (Animator arg0) { }
			
			public void onAnimationEnd (Animator arg0)
			{
				isHighlighting = false;
				
				// Restores the state background from the tag, so a green, yellow or red tile
				// returns to its colour after the highlight background.
				phonemeTile.setBackgroundResource(getPhonemeTileBackgound(ecPhonemeTile.getSpokenPhoneme(), activityType));
				
				if (isLast)
					scrollHorizontalViewEitherLeftOrRightMost(false);
			}
			
			public void onAnimationCancel (Animator arg0) { }
		});
		
		colorAnimation.setDuration(400);
		colorAnimation.start();
		
		scalePhonemeWhenHighlighted(phonemeTile);
	}
	
	public void scalePhonemeWhenHighlighted (View v) {
		Animation scalePhonemeTilesAnim = AnimationUtils.loadAnimation(context, R.anim.ec_phonemetiles_scale);
		// With fill-after off, the tile returns to its normal size when the scale animation
		// finishes.
		scalePhonemeTilesAnim.setFillAfter(false);;
		v.startAnimation(scalePhonemeTilesAnim);
	}
	
	private void playEcPhonemeSound (final int phonemeSoundId)
	{
		// The sound plays 300 ms later on the handler's thread; each quick touch on a new tile
		// queues its own delayed play.
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				SimpleMediaPlayer.play(context, phonemeSoundId);
			}
		}, 300);
	}
	
	/**
	 * Get Ec Phoneme's pronunciation.
	 * @return List<String>
	 */
	
	public List<String> getPhonemes ()
	{
		if (ecWord.getPronunciation() != null)
		{
			// Splits on runs of whitespace: "HH AH  L OW" gives [HH, AH, L, OW]. Leading
			// whitespace or an empty pronunciation yields an empty token, which becomes a blank,
			// space-sized tile.
			String channels[] = ecWord.getPronunciation().split("\\s+");
			List<String> list = new ArrayList<String>();
			for (String word : channels)
			{
				list.add(word);
			}
			return list;
		}
		
		return null;
	}
	
	public List<Integer> getPhonemeSoundIds ()
	{
		List<Integer> phonemesSoundIds = new ArrayList<Integer>();
		
		List<String> phonemes = getPhonemes();
		if (phonemes == null)
		{
			// Null, not an empty list, when there is no pronunciation, the same as getPhonemes.
			phonemesSoundIds = null;
		}
		else
		{
			for (String phonemeSoundId : phonemes)
			{
				try
				{
					phonemesSoundIds.add(EcPhonemeSoundUtil.getPhonemeSoundId(phonemeSoundId));
				}
				catch (EcException e)
				{
					// A token whose sound id lookup fails is skipped, so the result can be shorter
					// than the phoneme list and positions no longer line up.
					e.printStackTrace();
				}
			}
		}

		return phonemesSoundIds;
	}
	
	/**
	 * Method that set up a hashmap that can be used to know what sequence of an ecPhoneme
	 * @param ecSpokenPhonemes
	 */
	
	private void setUpEcPhonemesSequenceHashMap (List<EcSpokenPhoneme> ecSpokenPhonemes)
	{
		wordSequence = new HashMap<String, Integer>();
		int sequence = 0;
		for(EcSpokenPhoneme ecSpokenPhoneme: ecSpokenPhonemes)
		{
			// The key joins the spoken phoneme id and spoken word id as text. A repeated key
			// stores its previous value plus one, and a new key takes the current running value.
			// Example: keys k1, k2, k1 give k1=0, k2=0, then k1=1.
			String sequenceKey = ecSpokenPhoneme.getSpokenPhonemeId() + "" + ecSpokenPhoneme.getSpokenWordId() + "";
			if(wordSequence.containsKey(sequenceKey))
			{
				sequence = wordSequence.get(sequenceKey).intValue() + 1;
			}
			wordSequence.put(sequenceKey, sequence);
		}
	}
	
	private int getPhonemeTileBackgound (EcSpokenPhoneme ecSpokenPhoneme, EcConstants.ActivityType actvityType)
	{
		// Gray is used outside DIALOG_SPEAK, or when the tile has no matched spoken phoneme.
		if (actvityType == EcConstants.ActivityType.DIALOG_SPEAK && ecSpokenPhoneme != null)
		{
			return getSpeakPhonemeBackground(ecSpokenPhoneme);
		}
		else
		{
			return R.drawable.ec_phoneme_tile_bg_gray;
		}
	}
	
	private int getSpeakPhonemeBackground (EcSpokenPhoneme ecSpokenPhoneme)
	{
		// Never null here, because getPhonemeTileBackgound only calls this with a non-null
		// phoneme; GOOD maps to green, OKAY to yellow, and anything else to red.
		String state = getEcSpokenPhonemeState(ecSpokenPhoneme);

		if(state.equalsIgnoreCase("GOOD"))
			return R.drawable.ec_phoneme_tile_bg_green;
		else if(state.equalsIgnoreCase("OKAY"))
			return R.drawable.ec_phoneme_tile_bg_yellow;
		else
			return R.drawable.ec_phoneme_tile_bg_red;
	}
	
	private String getEcSpokenPhonemeState (EcSpokenPhoneme ecSpokenPhoneme)
	{
		String state = null;
		if (ecSpokenPhoneme != null)
		{
			// Any status other than GOOD counts as OKAY; a DELETION evaluation then overrides
			// either result with BAD.
			if (ecSpokenPhoneme.getStatus().intValue() == EcConstants.SpokenWordStatus.GOOD.getValue())
				state = "GOOD";
			else
				state = "OKAY";
			
			if (ecSpokenPhoneme.getEvaluation().intValue() == EcConstants.SpokenWordEvaluation.DELETION.getValue())
				state = "BAD";
		}
		
		return state;
	}
	
	private EcSpokenPhoneme getEcSpokenPhoneme (EcSpokenPhoneme ecSpokenPhoneme, int sequence)
	{
		// The sequence checked is the argument's own, not the loop element's. Example: at tile 2,
		// an argument with id 5 and sequence 2 returns the first phoneme in the spoken list with
		// id 5, while sequence 3 returns null and the tile is gray.
		if (ecSpokenWord != null)
		{
			for(EcSpokenPhoneme ecPhoneme : ecSpokenWord.getSpokenPhonemes())
			{
				if (ecSpokenPhoneme.getSpokenPhonemeId() == ecPhoneme.getSpokenPhonemeId() &&
						ecSpokenPhoneme.getSequence().intValue() == sequence)
					return ecPhoneme;
			}
		}
		
		return null;
	}
	
	/**
	 * Stored as each tile's view tag and read back by the highlight and touch code to detect
	 * silence tiles and to restore the state background.
	 */
	public class EcPhonemeTileTag
	{
		private EcSpokenPhoneme ecSpokenPhoneme;
		private String ecPhoneme;
		private String ecPhonemeState;

		public EcPhonemeTileTag (EcSpokenPhoneme ecSpokenPhoneme, String ecPhoneme, String ecPhonemeState)
		{
			this.ecSpokenPhoneme = ecSpokenPhoneme;
			this.ecPhoneme = ecPhoneme;
			this.ecPhonemeState = ecPhonemeState;
		}
		
		public EcSpokenPhoneme getSpokenPhoneme ()
		{
			return ecSpokenPhoneme;
		}
		
		public String getEcPhoneme ()
		{
			return ecPhoneme;
		}
		
		public String getEcPhonemeState ()
		{
			return ecPhonemeState;
		}
	}
	
	private View.OnTouchListener phonemeTouchListener = new View.OnTouchListener() {
		float intialX;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// While a highlight runs, the event is left for the scroll view to handle; otherwise
			// every event is consumed by returning true, so scrolling comes only from the
			// smoothScrollTo calls below.
			if (isHighlighting)
				return false;
			
			int action = event.getActionMasked();

			switch (action)
			{
				case MotionEvent.ACTION_DOWN:
					{
						intialX = event.getX();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					{
						// The finger's x inside the scroll view is used directly as the target
						// scroll offset: a finger at x=120 scrolls the strip to offset 120.
						final int scrollToX = (int)event.getX();
						final int scrollToY = (int)event.getY();
						
						// Touch coordinates are shifted by the horizontal scroll offset before
						// being compared with child bounds of the tile container.
						playTouchedPhoneme(event.getX() + ecPhonemesScrollView.getScrollX(), event.getY(), action);
												
						// intialX is set only on ACTION_DOWN, so any move away from the starting x
						// triggers a scroll.
						if (intialX != scrollToX)
						{
							ecPhonemesScrollView.post(new Runnable() {
								public void run() {
									ecPhonemesScrollView.smoothScrollTo(scrollToX, scrollToY);
								}
							});
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					{
						// On release the strip always returns to the far left; the helper posts
						// again, so the scroll runs two message loops later.
						ecPhonemesScrollView.post(new Runnable() {
							public void run() {
								scrollHorizontalViewEitherLeftOrRightMost(false);
							}
						});
					}
					break;
			}

			return true;	
		}
	};
	
	/**
	 * Hit-tests the touch against each tile's left, right, top and bottom in container
	 * coordinates; the comparisons are strict, so a point exactly on a tile edge matches no tile.
	 */
	protected void playTouchedPhoneme (float touchedX, float touchedY, int action)
	{
		for (int i = 0; i < wordPhonemeTilesContainer.getChildCount(); i++)
		{
			View child = wordPhonemeTilesContainer.getChildAt(i);
			EcPhonemeTileTag ecPhonemeTile = (EcPhonemeTileTag) child.getTag();
			String phoneme = ecPhonemeTile.getEcPhoneme();
			if(touchedX > child.getLeft() && touchedX < child.getRight())
			{
				if (touchedY > child.getTop() && touchedY < child.getBottom())
				{
					if (phoneme != currentPhonemeOnTouch)
					{
						try
						{
							playEcPhonemeSound(EcPhonemeSoundUtil.getPhonemeSoundId(phoneme));
						}
						catch (EcException e)
						{
							// A failed lookup only prints the stack trace, and the phoneme is
							// still recorded below, so it is not looked up again until the finger
							// reaches another tile.
							e.printStackTrace();
						}
					}
					currentPhonemeOnTouch = phoneme;
				}
			}
		}
	}
}
