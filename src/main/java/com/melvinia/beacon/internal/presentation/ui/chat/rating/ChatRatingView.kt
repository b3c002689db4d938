/*
 * Runs the chat-rating panel inside the chat screen's MotionLayout. Clicks and text edits become
 * ChatRatingAction values sent to an injected MVI view model, and each rendered ChatRatingState is
 * first applied to icons, agent header and character counter, then turned into a MotionLayout
 * state change for its stage. A transition listener enables the feedback transition and edit field
 * only while a feedback state is showing, and reports TransitionCompleted once the rating-selected
 * state is reached. Keyboard visibility events switch between collapsed and expanded feedback
 * states. While rating is active, listeners on the chat history RecyclerView counter-scroll it as
 * its bottom edge moves.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.rating

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.motion.widget.MotionScene
import androidx.constraintlayout.motion.widget.TransitionAdapter
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.melvinia.beacon.core.di.component.ContainerViewOwner
import com.melvinia.beacon.core.util.exhaustive
import com.melvinia.beacon.internal.presentation.common.ChatItemStatus
import com.melvinia.beacon.internal.presentation.common.CommonStateHolder
import com.melvinia.beacon.internal.presentation.common.widget.AvatarView
import com.melvinia.beacon.internal.presentation.extensions.view.animateIn
import com.melvinia.beacon.internal.presentation.extensions.view.animateOut
import com.melvinia.beacon.internal.presentation.extensions.view.applyTint
import com.melvinia.beacon.internal.presentation.extensions.view.hideKeyboard
import com.melvinia.beacon.internal.presentation.extensions.view.isActivityKeyboardVisible
import com.melvinia.beacon.internal.presentation.extensions.view.onTextChanged
import com.melvinia.beacon.internal.presentation.extensions.view.placeCursorAtEnd
import com.melvinia.beacon.internal.presentation.extensions.view.releaseEditFocus
import com.melvinia.beacon.internal.presentation.extensions.view.requestEditFocus
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivity
import com.melvinia.beacon.internal.presentation.ui.chat.model.AssignedAgent
import com.melvinia.beacon.ui.R
import com.melvinia.common.lifecycle.Event
import com.melvinia.common.lifecycle.SingleLiveEvent
import com.melvinia.common.mvi.MviView
import com.melvinia.common.mvi.MviViewModel
import kotlinx.android.extensions.LayoutContainer
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import timber.log.Timber
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.absoluteValue

/**
 * Built only through create. Property initializers run in declaration order before the init block
 * further down, so the listeners and injected delegates already exist when init wires keyboard
 * events, texts, tints and clicks.
 */
class ChatRatingView private constructor(
    override val containerView: MotionLayout
) : MviView<ChatRatingAction, ChatRatingState, ChatRatingEffect>,
        LayoutContainer,
        ContainerViewOwner {

    /**
     * Resolved from Koin under the named qualifier; every dispatch helper and the dialog's
     * positive button send their actions here.
     */
    override val viewModel: MviViewModel<ChatRatingAction, ChatRatingState, ChatRatingEffect> by inject(
        named("CV_CHAT_RATING")
    )

    /**
     * Supplies the feedback hint, button and confirmation texts, and formats the assigned agent's
     * title.
     */
    private val strings: ChatItemStatus by inject()
    /**
     * Applied to the Done and confirmation buttons in applyButtonTints.
     */
    private val buttonTint: CommonStateHolder by inject()
    /**
     * Written only by handleRatingEvent and exposed to callers through observeRatingEvents.
     */
    private val events = SingleLiveEvent<ChatRatingEvent>()

    /**
     * Read on each access. It is cast to Activity for keyboard checks, so non-Activity contexts
     * report the keyboard as hidden.
     */
    private val viewContext: Context
        get() = containerView.context

    /**
     * Attached by observeTransitionChanges, from enterRatingState or the ObserveTransitions
     * effect, and detached by handleRatingEvent.
     */
    private val transitionListener = object : TransitionAdapter() {
        override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
            // A completion without a resolved state id is ignored, so the enable flags below are
            // not reset by it.
            if (currentId == MotionScene.UNSET) {
                return
            }

            // Any completed state other than collapsed or expanded feedback disables both the
            // feedback transition and the edit field.
            val isInFeedbackState = isFeedbackStateValue(currentId)
            setFeedbackEnabled(isInFeedbackState)
            containerView.findViewById<EditText>(R.id.ratingFeedbackEditMode).isEnabled =
                isInFeedbackState

            when (currentId) {
                getCollapsedFeedbackState() -> {
                    // If the keyboard is already up in the collapsed state, focus is left alone.
                    // Otherwise focus is requested and the cursor moved to the end.
                    if (isKeyboardVisible()) {
                        return
                    }
                    refreshKeyboardState()
                }
                getExpandedFeedbackState() -> {
                    // Re-request focus after expanding the feedback state
                    refreshKeyboardState()
                }
                // Reaching the rating-selected state lets the view model advance past it.
                getRatingSelectedState() -> {
                    viewModel.interpret(ChatRatingAction.TransitionCompleted)
                }
            }
        }

        // The keyboard is hidden and focus released at the start of every transition, unless the
        // keyboard is visible and the target is a feedback state.
        override fun onTransitionStarted(motionLayout: MotionLayout, startId: Int, endId: Int) {
            if (!isKeyboardVisible() || !isFeedbackStateValue(endId)) {
                hideFeedbackKeyboard()
            }
        }
    }

    /**
     * Sum of dy reported while the scroll listener's tracked state is not idle. Read by the layout
     * listener to limit downward corrections.
     */
    private val scrollOffset = AtomicInteger(0)

    // Scrolls the chat history by the change of its bottom edge when its layout changes
    private val layoutChangeListener by lazy {
        // bottomChange is positive when the list's bottom edge moves up. For example, oldBottom
        // 1200 and bottom 900 give 300, so the list scrolls by 300 and its last items stay in
        // view. When the edge moves down, for example 900 to 1200 giving -300, and scrollOffset is
        // 120, the scroll is limited to 120 because its magnitude is below 300. With scrollOffset
        // -450 the full -300 is used.
        View.OnLayoutChangeListener { view, _, _, _, bottom, _, _, _, oldBottom ->
            val bottomChange = oldBottom - bottom
            // Layout passes that leave the bottom edge unchanged cause no scroll.
            if (bottomChange.absoluteValue > 0) {
                // Posting runs the scroll after the current layout callback has returned, on the
                // view's thread.
                view?.post {
                    val scrollOffsetValue =
                        if (bottomChange <= 0 && scrollOffset.get()
                                .absoluteValue < bottomChange.absoluteValue
                        ) {
                            scrollOffset.get()
                        } else {
                            bottomChange
                        }

                    view.scrollBy(0, scrollOffsetValue)
                }
            }
        }
    }

    /**
     * Tracks its own scroll state so that only user- or fling-driven movement is summed into
     * scrollOffset.
     */
    private val scrollListener by lazy {
        object : RecyclerView.OnScrollListener() {

            /**
             * Starts idle, so dy from programmatic scrolls before any state change is not counted.
             */
            private val scrollState = AtomicInteger(RecyclerView.SCROLL_STATE_IDLE)

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (scrollState.get() != RecyclerView.SCROLL_STATE_IDLE) {
                    scrollOffset.getAndAdd(dy)
                }
            }

            /**
             * The first compareAndSet moves idle to any new state. For example, a drag then fling
             * goes idle→dragging here, then dragging→settling in the SETTLING branch, then
             * settling→idle in the IDLE branch. A settle that starts from idle goes straight to
             * settling here.
             */
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                scrollState.compareAndSet(RecyclerView.SCROLL_STATE_IDLE, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // Returning to idle is accepted from either settling or dragging. If one
                        // swap fails, the other is tried.
                        if (!scrollState.compareAndSet(RecyclerView.SCROLL_STATE_SETTLING, newState)) {
                            scrollState.compareAndSet(RecyclerView.SCROLL_STATE_DRAGGING, newState)
                        }
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        scrollState.compareAndSet(RecyclerView.SCROLL_STATE_IDLE, newState)
                    }
                    RecyclerView.SCROLL_STATE_SETTLING -> {
                        scrollState.compareAndSet(RecyclerView.SCROLL_STATE_DRAGGING, newState)
                    }
                }
            }
        }
    }

    private fun isFeedbackStateValue(currentId: Int) =
        currentId == getCollapsedFeedbackState() ||
                currentId == getExpandedFeedbackState()

    /**
     * Also false when the context is not an Activity.
     */
    private fun isKeyboardVisible(): Boolean {
        val activity = viewContext as? Activity
        return activity != null && activity.isActivityKeyboardVisible()
    }

    /**
     * Public entry point that asks the view model to load its state.
     */
    fun dispatchLoad() {
        viewModel.interpret(ChatRatingAction.Load)
    }

    /**
     * Each value is wrapped in Event, as produced by SingleLiveEvent.
     */
    fun observeRatingEvents(): LiveData<Event<ChatRatingEvent>> = events.event

    /**
     * Icons, agent and counter are rendered on every state before the stage is handled. IDLE
     * leaves the layout where it is.
     */
    override fun render(state: ChatRatingState) {
        renderState(state)
        when (state.status) {
            ChatRatingStage.IDLE -> {
            }
            ChatRatingStage.RATING -> {
                enterRatingState()
            }
            ChatRatingStage.ADDING_FEEDBACK_COLLAPSED -> {
                enterFeedbackReadOnly()
            }
            ChatRatingStage.ADDING_FEEDBACK_EXPANDED -> {
                expandFeedback()
            }
            ChatRatingStage.RATING_SENT -> {
                showRatingSent()
            }
            ChatRatingStage.RATING_SKIPPED -> {
                showRatingSkipped()
            }
        }.exhaustive
    }

    private fun renderState(state: ChatRatingState) {
        renderRatingIcons(state)
        renderAssignedAgent(state)
        renderCharCount(state)
    }

    /**
     * A null rating leaves the icons as they were last set.
     */
    private fun renderRatingIcons(state: ChatRatingState) {
        when (state.rating) {
            ChatRatingState.Rating.POSITIVE -> showPositiveSelected()
            ChatRatingState.Rating.NEUTRAL -> showNeutralSelected()
            ChatRatingState.Rating.NEGATIVE -> showNegativeSelected()
            null -> {
            }
        }
    }

    /**
     * Without an assigned agent, the avatar and title keep their previous content.
     */
    private fun renderAssignedAgent(state: ChatRatingState) {
        state.assignedAgent?.let {
            containerView.findViewById<AvatarView>(R.id.chatRatingAssignedAgent)
                .renderAvatarOrInitials(it.imageUrl, it.initials)
            containerView.findViewById<TextView>(R.id.ratingViewTitle)
                .text = strings.formatAgentTitle(it.name)
        }
    }

    /**
     * charCountColor is a color resource id, resolved against the counter's context for its
     * background tint.
     */
    private fun renderCharCount(state: ChatRatingState) {
        containerView.findViewById<Button>(R.id.btnDone).isEnabled = state.isDoneEnabled

        containerView.findViewById<TextView>(R.id.ratingFeedbackCharCount).let { charCount ->
            charCount.text = state.charCount.toString()
            charCount.backgroundTintList =
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        charCount.context,
                        state.charCountColor
                    )
                )

            // Only an INVISIBLE counter is animated in, so repeated renders while it is shown do
            // not replay the animation. The hide path uses invisible = true, which matches that
            // check.
            if (state.isCharCountVisible) {
                if (charCount.visibility == View.INVISIBLE) {
                    charCount.animateIn()
                }
            } else {
                charCount.animateOut(invisible = true)
            }
        }
    }

    /**
     * Attaches the transition and RecyclerView listeners before moving, so the completions of the
     * transitions started here reach the listener. It jumps to the chat-ended-rate state, then
     * selects the rate-chat transition and runs it to its end.
     */
    private fun enterRatingState() {
        observeTransitionChanges()
        observeRecyclerScroll(shouldObserve = true)
        containerView.transitionToState(CHAT_ENDED_RATE_STATE)
        containerView.setTransition(RATE_CHAT_TRANSITION)
        containerView.transitionToEnd()
    }

    /**
     * Adds or removes the same lazily created listener instances, so a removal matches an earlier
     * add.
     */
    private fun observeRecyclerScroll(shouldObserve: Boolean) {
        containerView.findViewById<RecyclerView>(R.id.chatHistoryRecycler).let {
            if (shouldObserve) {
                it.addOnLayoutChangeListener(layoutChangeListener)
                it.addOnScrollListener(scrollListener)
            } else {
                it.removeOnLayoutChangeListener(layoutChangeListener)
                it.removeOnScrollListener(scrollListener)
            }
        }
    }

    /**
     * Toggles the feedback transition declared in the MotionScene. expandFeedback enables it, and
     * completed transitions enable or disable it.
     */
    private fun setFeedbackEnabled(isEnabled: Boolean) {
        containerView.getTransition(FEEDBACK_TRANSITION).setEnable(isEnabled)
    }

    /**
     * The read-only feedback field starts disabled in bindClickListeners and accepts clicks only
     * from this stage on.
     */
    private fun enterFeedbackReadOnly() {
        containerView.findViewById<TextView>(R.id.ratingFeedbackReadOnly).isEnabled = true
        containerView.transitionToState(RATING_SELECTED_STATE)
    }

    /**
     * Stops list counter-scrolling and enables the feedback transition before moving to the
     * collapsed feedback state. The expanded state is reached through keyboard events or
     * edit-field clicks.
     */
    private fun expandFeedback() {
        observeRecyclerScroll(shouldObserve = false)
        setFeedbackEnabled(true)
        containerView.transitionToState(FEEDBACK_COLLAPSED_STATE)
    }

    /**
     * Focuses the edit field and moves the cursor to the end of its text.
     */
    private fun refreshKeyboardState() {
        containerView.findViewById<EditText>(R.id.ratingFeedbackEditMode).run {
            requestEditFocus()
            placeCursorAtEnd()
        }
    }

    /**
     * Each selection helper sets the chosen icon to its on drawable and the other two to off.
     */
    private fun showNeutralSelected() {
        containerView.findViewById<LottieAnimationView>(R.id.positiveRating)
            .setImageResource(R.drawable.hs_beacon_ic_rating_positive_off)
        containerView.findViewById<LottieAnimationView>(R.id.neutralRating)
            .setImageResource(R.drawable.hs_beacon_ic_rating_neutral_on)
        containerView.findViewById<LottieAnimationView>(R.id.negativeRating)
            .setImageResource(R.drawable.hs_beacon_ic_rating_negative_off)
    }

    private fun showNegativeSelected() {
        containerView.findViewById<LottieAnimationView>(R.id.positiveRating)
            .setImageResource(R.drawable.hs_beacon_ic_rating_positive_off)
        containerView.findViewById<LottieAnimationView>(R.id.neutralRating)
            .setImageResource(R.drawable.hs_beacon_ic_rating_neutral_off)
        containerView.findViewById<LottieAnimationView>(R.id.negativeRating)
            .setImageResource(R.drawable.hs_beacon_ic_rating_negative_on)
    }

    private fun showPositiveSelected() {
        containerView.findViewById<LottieAnimationView>(R.id.positiveRating)
            .setImageResource(R.drawable.hs_beacon_ic_rating_positive_on)
        containerView.findViewById<LottieAnimationView>(R.id.neutralRating)
            .setImageResource(R.drawable.hs_beacon_ic_rating_neutral_off)
        containerView.findViewById<LottieAnimationView>(R.id.negativeRating)
            .setImageResource(R.drawable.hs_beacon_ic_rating_negative_off)
    }

    private fun showRatingSent() {
        containerView.transitionToState(RATING_SENT_STATE)
    }

    private fun showRatingSkipped() {
        containerView.transitionToState(RATING_SKIPPED_STATE)
    }

    /**
     * The positive button asks the view model to discard changes. The negative button only
     * dismisses the dialog.
     */
    private fun showDiscardChangesDialog() {
        val alert = AlertDialog.Builder(containerView.context)
        alert.setTitle(R.string.hs_beacon_chat_rating_discard_changes_message)
        alert.setPositiveButton(R.string.hs_beacon_chat_rating_discard_changes_button_positive) { _: DialogInterface, _: Int ->
            viewModel.interpret(ChatRatingAction.DiscardChanges)
        }
        alert.setNegativeButton(
            R.string.hs_beacon_chat_rating_discard_changes_button_negative,
            DismissOnClickListener
        )
        alert.show()
    }

    /**
     * Effects are one-off reactions, separate from render.
     */
    override fun reactTo(event: ChatRatingEffect) {
        when (event) {
            is ChatRatingEffect.ShowDiscardChanges -> showDiscardChangesDialog()
            is ChatRatingEffect.ObserveTransitions -> observeTransitionChanges()
            is ChatRatingEffect.RatingEvent -> handleRatingEvent(event.event)
        }
    }

    /**
     * Listeners are detached before the event is published, so later transitions and list layouts
     * no longer trigger this view's callbacks.
     */
    private fun handleRatingEvent(event: ChatRatingEvent) {
        containerView.removeTransitionListener(transitionListener)
        observeRecyclerScroll(shouldObserve = false)
        events.value = event
    }

    private fun observeTransitionChanges() {
        Timber.tag("RatingMotion").d("observeTransitionChanges")
        containerView.addTransitionListener(transitionListener)
    }

    private fun dispatchFeedbackEdit() {
        viewModel.interpret(ChatRatingAction.FeedbackEdit)
    }

    private fun dispatchSubmit() {
        viewModel.interpret(ChatRatingAction.Submit)
    }

    private fun dispatchNegativeClick() {
        viewModel.interpret(ChatRatingAction.NegativeClick)
    }

    private fun dispatchNeutralClick() {
        viewModel.interpret(ChatRatingAction.NeutralClick)
    }

    private fun dispatchPositiveClick() {
        viewModel.interpret(ChatRatingAction.PositiveClick)
    }

    private fun dispatchNoThanksClick() {
        viewModel.interpret(ChatRatingAction.NoThanksClick)
    }

    /**
     * The keyboard is hidden before the text is read. The text is sent as it stands, even when
     * empty.
     */
    private fun submitFeedback() {
        containerView.findViewById<EditText>(R.id.ratingFeedbackEditMode).hideKeyboard()
        val feedback = containerView.findViewById<EditText>(R.id.ratingFeedbackEditMode)
            .text.toString()
        viewModel.interpret(ChatRatingAction.SubmitWithFeedback(feedback))
    }

    /**
     * Public entry point that passes the agent to the view model. The header is updated only when
     * a state with that agent is rendered.
     */
    fun enterRatingStage(assignedAgent: AssignedAgent) {
        viewModel.interpret(ChatRatingAction.AssignedAgentChanged(assignedAgent))
    }

    /**
     * Called when a transition starts, unless the keyboard is visible and the target is a feedback
     * state.
     */
    private fun hideFeedbackKeyboard() {
        containerView.findViewById<EditText>(R.id.ratingFeedbackEditMode)
            .run {
                hideKeyboard()
                releaseEditFocus()
            }
    }

    init {
        observeKeyboardVisibility()
        setupView()
        bindClickListeners()
    }

    /**
     * State saving and restoring is fully delegated to the view model.
     */
    fun saveViewState(bundle: Bundle) {
        viewModel.saveViewState(bundle)
    }

    fun restoreViewState(bundle: Bundle) {
        viewModel.restoreViewState(bundle)
    }

    /**
     * Registered only when the context is an Activity. Other contexts get no keyboard-driven state
     * changes.
     */
    private fun observeKeyboardVisibility() {
        val viewContext = viewContext
        if (viewContext is Activity) {
            KeyboardVisibilityEvent.setEventListener(
                viewContext
            ) { isOpen ->
                // Acts when the event agrees with the keyboard's state, on opening and on closing.
                if (isOpen == isKeyboardVisible()) {
                    // Opening the keyboard in the collapsed state expands it, and closing it in
                    // the expanded state collapses it. Every other combination leaves the state
                    // unchanged.
                    val nextState = when {
                        isOpen && this.containerView.currentState == getCollapsedFeedbackState() ->
                            getExpandedFeedbackState()
                        !isOpen && this.containerView.currentState == getExpandedFeedbackState() ->
                            getCollapsedFeedbackState()
                        else -> return@setEventListener
                    }
                    containerView.transitionToState(nextState)
                }
            }
        }
    }

    private fun setupView() {
        renderTexts()
        applyButtonTints()
    }

    /**
     * Both feedback fields share the same hint, since the read-only field mirrors the edit field's
     * text.
     */
    private fun renderTexts() {
        containerView.findViewById<TextView>(R.id.ratingFeedbackReadOnly).hint =
            strings.feedbackHint
        containerView.findViewById<EditText>(R.id.ratingFeedbackEditMode).hint =
            strings.feedbackHint
        containerView.findViewById<Button>(R.id.btnNoThanks).text =
            strings.noThanksText
        containerView.findViewById<Button>(R.id.btnDone).text =
            strings.doneText
        containerView.findViewById<TextView>(R.id.ratingConfirmationTitle).text =
            strings.confirmationTitle
        containerView.findViewById<TextView>(R.id.ratingConfirmationMessage).text =
            strings.confirmationMessage
        containerView.findViewById<Button>(R.id.ratingConfirmationButton).text =
            strings.confirmationButtonText
    }

    private fun applyButtonTints() {
        containerView.findViewById<Button>(R.id.btnDone).applyTint(buttonTint)
        containerView.findViewById<Button>(R.id.ratingConfirmationButton).applyTint(buttonTint)
    }

    /**
     * Each rating icon sends its own click action. The rendered state then sets the on and off
     * icons.
     */
    private fun bindClickListeners() {
        containerView.findViewById<LottieAnimationView>(R.id.positiveRating).setOnClickListener {
            dispatchPositiveClick()
        }
        containerView.findViewById<LottieAnimationView>(R.id.neutralRating).setOnClickListener {
            dispatchNeutralClick()
        }
        containerView.findViewById<LottieAnimationView>(R.id.negativeRating).setOnClickListener {
            dispatchNegativeClick()
        }

        containerView.findViewById<TextView>(R.id.ratingFeedbackReadOnly).let {
            // Disabled here and enabled by enterFeedbackReadOnly.
            it.isEnabled = false
            it.setOnClickListener { dispatchFeedbackEdit() }
        }

        // A click expands the feedback only while the keyboard is up and the collapsed state is
        // showing. Focus and cursor are then restored.
        containerView.findViewById<EditText>(R.id.ratingFeedbackEditMode).setOnClickListener {
            if (isKeyboardVisible() &&
                containerView.currentState == getCollapsedFeedbackState()
            ) {
                containerView.transitionToState(getExpandedFeedbackState())
                (it as EditText).run {
                    requestEditFocus()
                    placeCursorAtEnd()
                }
            }
        }

        containerView.findViewById<Button>(R.id.btnNoThanks).setOnClickListener {
            dispatchNoThanksClick()
        }

        // Done submits the typed feedback. The confirmation button sends a plain Submit.
        containerView.findViewById<Button>(R.id.btnDone).setOnClickListener {
            submitFeedback()
        }

        containerView.findViewById<Button>(R.id.ratingConfirmationButton).setOnClickListener {
            dispatchSubmit()
        }

        // Each edit is copied into the read-only field and sent to the view model, which derives
        // the counter and Done state from it.
        containerView.findViewById<EditText>(R.id.ratingFeedbackEditMode).onTextChanged { value ->
            containerView.findViewById<TextView>(R.id.ratingFeedbackReadOnly).text = value
            viewModel.interpret(ChatRatingAction.FeedbackChanged(value.toString()))
        }
    }

    /**
     * Shared listener that only dismisses the dialog.
     */
    private object DismissOnClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, i: Int) {
            dialog.dismiss()
        }
    }

    /**
     * MotionLayout state and transition ids from the layout resources. The getters return the same
     * values.
     */
    companion object {
        private val CHAT_ENDED_RATE_STATE: Int =
            R.id.hs_beacon_chat_header_cs_chat_ended_rate

        private val FEEDBACK_COLLAPSED_STATE =
            R.id.hs_beacon_chat_header_cs_rate_chat_on_add_feedback

        private fun getCollapsedFeedbackState() = FEEDBACK_COLLAPSED_STATE

        private val FEEDBACK_EXPANDED_STATE =
            R.id.hs_beacon_chat_header_cs_rate_chat_on_add_feedback_landscape

        private fun getExpandedFeedbackState() = FEEDBACK_EXPANDED_STATE

        private val RATING_SELECTED_STATE =
            R.id.hs_beacon_chat_header_cs_rate_chat_on_rating_selected

        private fun getRatingSelectedState() = RATING_SELECTED_STATE

        private val RATING_SENT_STATE =
            R.id.hs_beacon_chat_header_cs_rate_chat_on_rating_sent

        private val RATING_SKIPPED_STATE =
            R.id.hs_beacon_chat_header_cs_rate_chat_on_skip_rating

        private val RATE_CHAT_TRANSITION =
            R.id.transition_chat_header_rate_chat

        private val FEEDBACK_TRANSITION =
            R.id.transition_chat_header_rate_chat_add_feedback

        /**
         * Looks up chatMotionLayout in the activity, wraps it, then calls bindLifecycleOwner with
         * the activity before returning it.
         */
        fun create(
            chatActivity: ChatActivity
        ): ChatRatingView {
            return chatActivity.findViewById<MotionLayout>(R.id.chatMotionLayout)
                .let { ChatRatingView(it) }
                .also { it.bindLifecycleOwner(chatActivity) }
        }
    }
}
