/*
 * Checks a support phone PIN against three rules and submits it through SupportRepositoryImpl.
 * isPinValid runs the length, repeated-digit and sequential-digit checks in turn, and each check
 * reports pass or fail to the view so the rule icons update. A PIN is valid only if it has exactly
 * six characters and neither pattern occurs. doUpdatePin passes the repository's success or
 * failure callback on to the view.
 */
package com.dalvilio.cloudmobile.app.features.support.activities

import com.dalvilio.cloudmobile.app.data.remote.support.SupportRepository
import com.dalvilio.cloudmobile.app.data.remote.support.SupportRepositoryImpl
import com.dalvilio.cloudmobile.app.features.base.BasePresenterImpl

import java.util.regex.Pattern

class PhonePinConfigPresenterImpl(view: PhonePinConfigView?,val supportRepositoryImpl: SupportRepositoryImpl):BasePresenterImpl(view), PhonePinConfigPresenter {

    // True when four digits in a row step by +1 (ascending) or -1 (descending)
    private fun checkSequence(p: String, lst: CharArray, retValue: Int, complete: Boolean): Boolean {

        var x = 0
        // temp counts consecutive matching steps, and three steps mean four digits: 2345 steps
        // 1,1,1 and returns true, while 2346 resets to 0 at the 4-to-6 step.
        var temp = retValue
        // true looks for +1 steps and false for -1 steps, so 9876 matches only the descending
        // pass.
        val increment = if (complete) 1 else -1
        // The bound comes from p but indexing uses lst, so both must hold the same text.
        while (x < p.length - 1) {
            val a = lst[x]
            val b = lst[x+1]
            if (b - a == increment) {
                temp++
                if (temp >= 3) {
                    return true
                }
            } else {
                temp = 0
            }
            x += 1
        }
        return false
    }

    /**
     * Callbacks in this class use this stored copy of the view passed to the constructor.
     */
    private val view : PhonePinConfigView? = view

    private val PHONE_PIN_SIZE = 6

    private fun isPhonePinRepeating(phonePin: String):Boolean{
        // Any digit followed by three more of the same anywhere in the input matches: 117777 does,
        // 112233 does not.
        val pattern = Pattern.compile("([0-9])\\1{3}")
        val isRepeating =  pattern.matcher(phonePin).find()
        if(isRepeating){
            view?.onRule2NotMatch()
        }else{
            view?.onRule2Match()
        }
        return isRepeating

    }

    private fun isPhonePinSequential(phonePin: String): Boolean {
        val phonePinChars = phonePin.toCharArray()

        // Each direction's scan starts with its step counter at zero.
        val isComplete = 0
        val isReverseComplete = 0

        val complete = checkSequence(phonePin, phonePinChars, isComplete, true)
        val reverseComplete = checkSequence(phonePin, phonePinChars, isReverseComplete, false)

        val isSequential = complete || reverseComplete
        if(isSequential){
            view?.onRule1NotMatch()
        }else{
            view?.onRule1Match()
        }
        return isSequential
    }

    private fun validatePhonePinLength(phonePin : String): Boolean{
        // Length must be exactly six, so both 5- and 7-character inputs fail.
        val isValidLength = phonePin.length == PHONE_PIN_SIZE
        if (!isValidLength) {
            view?.onRule3NotMatch()
        } else {
            view?.onRule3Match()
        }
        return isValidLength
    }


    override fun doUpdatePin(pin: String) {
        // Only the view is notified of the outcome; the presenter keeps no state about it.
        supportRepositoryImpl.doUpdatePhonePin(pin,object  : SupportRepository.UpdatePhonePinCallbacks{
            override fun onFailure() {
                view?.onPhonePinChangeFailure()
            }

            override fun onSuccess() {
               view?.onPhonePinChangeSuccess()
            }

        })
    }

    override fun isPinValid(pin: String): Boolean {
        // All three checks run without short-circuiting so every rule icon refreshes. isValidRule2
        // and isValidRule3 are true when the PIN breaks those rules, hence their negation.
        var isValidRule1 = validatePhonePinLength(pin)
        var isValidRule2 =  isPhonePinRepeating(pin)
        var isValidRule3 = isPhonePinSequential(pin)
        return isValidRule1 && !isValidRule2 && !isValidRule3
    }

}
