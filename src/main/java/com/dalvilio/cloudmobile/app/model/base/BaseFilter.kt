/*
 * Declares an empty open class with no members, meant to be subclassed.
 */
package com.dalvilio.cloudmobile.app.model.base

open class BaseFilter
