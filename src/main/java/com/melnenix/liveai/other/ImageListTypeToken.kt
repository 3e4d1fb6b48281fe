/*
 * Carries the full generic List<FullImageDialog.ImageInfo> type so Gson can rebuild typed list
 * elements.
 */
package com.melnenix.liveai.other

import com.google.gson.reflect.TypeToken

import com.melnenix.liveai.ui.dialog.FullImageDialog

class  ImageListTypeToken() :TypeToken<List<FullImageDialog.ImageInfo>>()
