/*
 * Maps the preupload reply: temporary storage credentials in AliyunBean plus the name and location
 * for the uploaded image. PcService joins filebucket and filename into the object key, passes
 * aliyun to OSSUtils, and sends filepath and stage back in the upload-state report; uploadIcon
 * uses filename alone under a fixed prefix.
 */
package com.gq.hp.downloadlib.parentscenter;

public class UploadFileBean {

    private AliyunBean aliyun;
    private String result;
    /**
     * Declared as Object, so Gson accepts any JSON value here, giving a Double for a number, a
     * String for text or a map for an object.
     */
    private Object errorcode;
    private String filepath;
    private String stage;
    /**
     * Used as the start of the object key with no separator added before filename.
     */
    private String filebucket; // 文件所在目录
    private String filename;

    public AliyunBean getAliyun() {
        return aliyun;
    }

    public void setAliyun(AliyunBean aliyun) {
        this.aliyun = aliyun;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilebucket() {
        return filebucket;
    }

    public void setFilebucket(String filebucket) {
        this.filebucket = filebucket;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public Object getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(Object errorcode) {
        this.errorcode = errorcode;
    }

    /**
     * Field names start with capitals to match the reply's keys exactly, since Gson matches on
     * field names by default. Expiration stays a string and is not checked here.
     */
    public static class AliyunBean {

        private String BucketName;
        private String AccessKeyId;
        private String AccessKeySecret;
        private String Expiration;
        private String SecurityToken;

        public String getBucketName() {
            return BucketName;
        }

        public void setBucketName(String BucketName) {
            this.BucketName = BucketName;
        }

        public String getAccessKeyId() {
            return AccessKeyId;
        }

        public void setAccessKeyId(String AccessKeyId) {
            this.AccessKeyId = AccessKeyId;
        }

        public String getAccessKeySecret() {
            return AccessKeySecret;
        }

        public void setAccessKeySecret(String AccessKeySecret) {
            this.AccessKeySecret = AccessKeySecret;
        }

        public String getSecurityToken() {
            return SecurityToken;
        }

        public void setSecurityToken(String SecurityToken) {
            this.SecurityToken = SecurityToken;
        }

        public String getExpiration() {
            return Expiration;
        }

        public void setExpiration(String Expiration) {
            this.Expiration = Expiration;
        }
    }
}
