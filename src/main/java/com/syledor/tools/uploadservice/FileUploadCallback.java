package com.syledor.tools.uploadservice;

public abstract class FileUploadCallback {
}
