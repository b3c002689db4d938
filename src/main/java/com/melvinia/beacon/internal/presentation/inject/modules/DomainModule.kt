/*
 * Declares a Koin module that maps string qualifiers to screen view models. Each of the seven
 * viewModel entries is typed as ReducerViewModel and builds an MviViewModel2 around a
 * screen-specific reducer, whose dependencies come from the Koin graph through get(). Because all
 * seven share one type, callers must request ReducerViewModel with the matching named qualifier,
 * or Koin cannot tell them apart. ArticleEmptyViewModel, by contrast, is built anew on every
 * lookup.
 */
package com.melvinia.beacon.internal.presentation.inject.modules

import com.melvinia.beacon.internal.presentation.mvi.legacy.MviViewModel2
import com.melvinia.beacon.internal.presentation.mvi.legacy.ReducerViewModel
import com.melvinia.beacon.internal.presentation.ui.article.ArticleEmptyViewModel
import com.melvinia.beacon.internal.presentation.ui.article.ArticleReducer
import com.melvinia.beacon.internal.presentation.ui.conversation.ConversationReducer
import com.melvinia.beacon.internal.presentation.ui.conversations.ConversationsReducer
import com.melvinia.beacon.internal.presentation.ui.home.HomeReducer
import com.melvinia.beacon.internal.presentation.ui.message.SendMessageReducer
import com.melvinia.beacon.internal.presentation.ui.navigate.CustomNavigateReducer
import com.melvinia.beacon.internal.presentation.ui.reply.ComposeReplyReducer

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * The get() calls inside these lambdas run only when a view model is first requested, so a
 * dependency missing from the graph fails at that moment, not when the module loads.
 */
val domain: org.koin.core.module.Module =
  module {

    // The reducer takes one positional dependency, and Koin resolves it from that parameter's
    // type.
    viewModel<ReducerViewModel>(named("custom_navigate")) { MviViewModel2(reducer = CustomNavigateReducer(get())) }

    /**Home MAIN**/
    viewModel<ReducerViewModel>(named("home")) {
      // Named arguments tie each get() to its parameter, and Koin infers the type to resolve from
      // that parameter.
      MviViewModel2(
        reducer = HomeReducer(
          store = get(),
          articleLinkStore = get(),
          commonEventBus = get(),
          providerDrafts = get(),
          homeFeedStore = get()
        )
      )
    }

    viewModel<ReducerViewModel>(named("message")) {
      MviViewModel2(
        reducer = SendMessageReducer(
          dataStore = get(),
          draftStore = get(),
          attachmentStore = get(),
          attachmentHelper = get(),
          messageSenderStore = get()
        )
      )
    }

    viewModel<ReducerViewModel>(named("article")) {
      MviViewModel2(
        reducer = ArticleReducer(
          store = get(),
          contentStore = get(),
          datastore = get(),
          commonEventBus = get()
        )
      )
    }

    /**Previous Conversation**/
    viewModel<ReducerViewModel>(named("previous_conversations")) {
      MviViewModel2(
        reducer = ConversationsReducer(
          listStore = get(),
          conversationsListStore = get()
        )
      )
    }

    viewModel<ReducerViewModel>(named("conversation")) {
      MviViewModel2(
        reducer = ConversationReducer(
          threadStore = get(),
          store = get(),
          syncStore = get(),
          timelineStore = get(),
          messageStore = get(),
          commonEventBus = get()
        )
      )
    }

    viewModel<ReducerViewModel>(named("compose_reply")) {
      // Unlike the other reducers, this one receives a use case for sending, beside stores and
      // helpers.
      MviViewModel2(
        reducer = ComposeReplyReducer(
          sendReplyUseCase = get(),
          datastore = get(),
          draftsProvider = get(),
          attachmentHelper = get()
        )
      )
    }

    // Plain factory, not registered as a view model
    factory { ArticleEmptyViewModel() }
  }
