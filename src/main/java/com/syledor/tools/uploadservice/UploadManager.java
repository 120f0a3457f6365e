package com.syledor.tools.uploadservice;

public class UploadManager {
}
