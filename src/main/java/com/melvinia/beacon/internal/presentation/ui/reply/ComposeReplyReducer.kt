/*
 * Turns compose-reply view actions into emitted view states, keeping the reply form (message,
 * attachments keyed by filename, send flag, loaded draft) as mutable state across calls. reduce
 * sends each action to a handler. Most handlers copy the form, recompute whether sending is
 * allowed and emit the new form. Uploads and sends run as coroutines in a global scope whose
 * handler logs failures and emits an ErrorState. A conversation-loaded action must create the form
 * before attachment and send-enabled actions read it, and while a send is in flight, draft updates
 * emit SendingState instead of saving.
 */
package com.melvinia.beacon.internal.presentation.ui.reply

import android.net.Uri
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.core.data.drafts.DraftsProvider
import com.melvinia.beacon.core.domain.usecases.reply.ReplyDraftStore
import com.melvinia.beacon.core.ui.actions.ComposeReplyActions
import com.melvinia.beacon.defaults.ReplyAttachment
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException
import com.melvinia.beacon.internal.presentation.common.AttachmentHelper
import com.melvinia.beacon.internal.presentation.mvi.legacy.BaseBeaconViewStateReducer
import com.melvinia.beacon.internal.presentation.mvi.legacy.ViewAction
import com.melvinia.beacon.internal.presentation.mvi.legacy.ViewState
import com.melvinia.beacon.internal.presentation.ui.reply.ComposeReplyState.ComposeReplyFormState
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import timber.log.Timber

internal class ComposeReplyReducer(
    private val sendReplyUseCase: ReplyDraftStore,
    private val datastore: BeaconDatastore,
    private val draftsProvider: DraftsProvider,
    private val attachmentHelper: AttachmentHelper,
    private val uiContext: CoroutineContext = Dispatchers.Main,
    private val ioContext: CoroutineContext = Dispatchers.IO
) : BaseBeaconViewStateReducer() {

    /**
     * Receives exceptions that escape coroutines launched in scope; the key it is given makes the
     * context treat it as the exception handler.
     */
    private class ExceptionHandler(
        key: CoroutineContext.Key<*>,
        private val reducer: ComposeReplyReducer
    ) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

        override fun handleException(
            context: CoroutineContext,
            exception: Throwable
        ) {
            Timber.e(
                exception,
                "BeaconComposeReplyReducer CoroutineExceptionHandler Caught $exception"
            )
            // An uncaught failure reaches the view as an ErrorState carrying the exception.
            reducer.emit(ViewState.ErrorState(exception))
        }
    }

    /**
     * Built with the CoroutineExceptionHandler companion key, so adding it to a context replaces
     * any handler already there under that key.
     */
    private val exceptionHandler = ExceptionHandler(CoroutineExceptionHandler, this)

    /**
     * GlobalScope carries no Job, so coroutines launched here are not tied to any parent's
     * cancellation.
     */
    private val scope = GlobalScope + exceptionHandler

    private val emptyDraft: String = ""

    /**
     * Set by initForm from the drafts provider; being lateinit, reading it before the first load
     * throws.
     */
    private lateinit var originalDraft: String
    private lateinit var form: ComposeReplyFormState
    /**
     * True from the start of a send until send returns or throws.
     */
    private var sending: Boolean = false

    /**
     * Any action not listed here results in IdleState.
     */
    override fun reduce(action: ViewAction, previousState: ViewState) {
        when (action) {
            is ComposeReplyActions.ConversationLoadedAction -> initForm(action.conversationId)
            is ComposeReplyActions.MessageChangedAction -> updateMessage(action.message)
            is ComposeReplyActions.AddAttachmentAction -> uploadAttachment(action.uri)
            is ComposeReplyActions.RemoveAttachmentAction -> removeAttachment(action.filename)
            is ComposeReplyActions.SendAction -> updateSendEnabled()
            is ComposeReplyActions.SendReplyAction -> sendReply(action.conversationId, action.message, action.attachments)
            is ComposeReplyActions.DraftTextChangedAction -> handleDraftUpdate(action.conversationId, action.draftText)
            else -> emit(ViewState.IdleState)
        }
    }

    fun setSending(value: Boolean) {
        sending = value
    }

    /**
     * The upload runs on ioContext; only AttachmentUploadException is caught here, and other
     * failures reach exceptionHandler.
     */
    private fun uploadAttachment(inputUri: Uri) {
        scope.launch(ioContext) {
            try {
                val attachment = attachmentHelper.upload(inputUri)
                // The form is read and replaced on the UI context only, as by the other actions.
                withContext(uiContext) { addAttachment(attachment) }
            } catch (e: AttachmentUploadException) {
                // On failure the form is left unchanged and only the error action is emitted.
                emit(ComposeReplyAction.ErrorAction(e))
            }
        }
    }

    /**
     * Attachments are keyed by filename, so adding a name already present replaces the old entry
     * instead of adding one. Example: a form with "a.png" and a blank message gets "b.png", giving
     * two entries and canSend true.
     */
    private fun addAttachment(attachment: ReplyAttachment) {
        val updatedAttachments = form.attachments.toMutableMap().apply {
            put(attachment.filename, attachment)
        }

        form = form.copy(
            attachments = updatedAttachments,
            canSend = isReplyValid(
                message = form.message,
                attachments = updatedAttachments.values.toList()
            )
        )

        emit(form)
    }

    /**
     * Removing a filename that is not present leaves the map unchanged but still emits the form;
     * removing the last attachment while the message is blank makes canSend false.
     */
    private fun removeAttachment(filename: String) {
        val updatedAttachments = form.attachments.toMutableMap().apply {
            remove(filename)
        }

        form = form.copy(
            attachments = updatedAttachments,
            canSend = isReplyValid(
                message = form.message,
                attachments = updatedAttachments.values.toList()
            )
        )

        emit(form)
    }

    private fun handleDraftUpdate(
        conversationId: String,
        draftText: String
    ) {
        // While a send is in flight the draft is neither saved nor reported as changed.
        if (sending) {
            emit(ComposeReplyState.SendingState)
        } else {
            storeDraft(conversationId, draftText)
        }
    }

    private fun sendReply(
        conversationId: String,
        message: String,
        attachments: List<ReplyAttachment>
    ) {
        // Validity is checked on the message and attachments passed in, not on the stored form.
        val valid = isReplyValid(message, attachments)
        if (valid.not()) {
            emit(ComposeReplyAction.SendDisabledAction)
            return
        }

        scope.launch(uiContext) {
            // The flag is set before SendingState is emitted, so any draft update from then on
            // sees it. It is cleared once send returns or throws.
            setSending(true)

            emit(ComposeReplyState.SendingState)
            withContext(ioContext) {
                // The finally block clears the flag even when send throws; the exception then
                // propagates to exceptionHandler and no newState is emitted.
                val newState = try {
                    sendReplyUseCase.send(conversationId, message, attachments)
                } finally {
                    setSending(false)
                }
                emit(newState)
            }
        }
    }

    /**
     * One attachment or any non-whitespace text is enough: "  " with no attachments gives false,
     * and "  " with one attachment gives true.
     */
    private fun isReplyValid(message: String, attachments: List<ReplyAttachment>): Boolean {
        return attachments.isNotEmpty() || message.isNotBlank()
    }

    private fun initForm(conversationId: String) {
        // A repeated load re-emits the current form without reading the options or the draft
        // again.
        if (::form.isInitialized) {
            emit(form)
            return
        }

        val options = datastore.getContactFormOptions()
        originalDraft = draftsProvider.getDraft(conversationId)

        // The message starts empty. The loaded draft is kept separately, along with a flag that is
        // true for any non-empty draft, whitespace-only included.
        form = ComposeReplyFormState(
            options,
            emptyDraft,
            mapOf(),
            originalDraft.isNotEmpty(),
            originalDraft
        )

        emit(form)
    }

    private fun storeDraft(
        conversationId: String,
        draftText: String
    ) {
        draftsProvider.saveDraft(
            conversationId = conversationId,
            draft = draftText
        )

        // The draft is always saved, but the flag reported is true only for non-blank text.
        emit(ComposeReplyAction.DraftChangedAction(draftText.isNotBlank()))
    }

    /**
     * The first edit clears originalDraft in the form, so the loaded draft is carried only until
     * the user types.
     */
    private fun updateMessage(message: String) {
        if (::form.isInitialized) {
            form = form.copy(
                message = message,
                canSend = isReplyValid(message, form.attachments.values.toList()),
                originalDraft = emptyDraft
            )
            emit(form)
        } else {
            emit(ViewState.NoChangeState)
        }
    }

    /**
     * This reads form directly, so it needs a prior ConversationLoadedAction.
     */
    private fun updateSendEnabled() {
        val newState = when {
            isReplyValid(form.message, form.attachments.values.toList()) -> ComposeReplyAction.SendEnabledState
            else -> ComposeReplyAction.SendDisabledState
        }
        emit(newState)
    }

    /**
     * True only at exactly three attachments.
     */
    private fun isAttachmentLimitReached(): Boolean = form.attachments.size == 3

}
