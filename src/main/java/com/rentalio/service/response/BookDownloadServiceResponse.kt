package com.rentalio.service.response

import com.rentalio.service.Interface.IServiceResponse

/** Answer of the download-URL call: where the book's files are served. */
class BookDownloadServiceResponse(var bookURL: String) : IServiceResponse
