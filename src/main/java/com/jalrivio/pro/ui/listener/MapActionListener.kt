/*
 * Empty generic marker interface that declares no members for implementers.
 */
package com.jalrivio.pro.ui.listener

interface MapActionListener<T>
