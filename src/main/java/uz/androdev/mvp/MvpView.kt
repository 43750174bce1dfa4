/*
 * Empty marker interface bounding which view types a presenter can hold.
 */
package uz.androdev.mvp

interface MvpView
