package app.badnetwork

/** The queue's shared state and polling, under the name the launcher and the queue dialogs use. */
typealias EnqueueManager = EnqueueTaskHelper
