/*
 * Turns short resource references into full URLs. Leaves them unchanged when baseUrl is empty, url
 * is null, or url already starts with http in any letter case.
 */
package app.resolver;

import cache.UrlResolver;

import android.text.TextUtils;

import convert.IntParser;

public class ResourceUrlResolver implements UrlResolver {
    public final String baseUrl;
    public ResourceUrlResolver(String base){
        this.baseUrl=base;
    }
    @Override
    public String resolve(String url, String parser) {
        // Order matters: a "//" prefix comes before the font rule and the font rule before numeric
        // ids, so font "123" becomes a font file URL, not a storage URL.
        if(!TextUtils.isEmpty(this.baseUrl) && !(url==null || url.toLowerCase().startsWith("http"))){
            if(url.startsWith("//")){
                url="http:"+url;
            }else if("font".equals(parser)){
                url = "https://fonts.cdn.example/api/rest/fonts/src/"+url+".ttf";
            }else if(TextUtils.isDigitsOnly(url)){
                if("layer".equals(parser)){
                    url = this.baseUrl+"/api/rest/app/resource_element/"+url;
                }else {
                    // numeric ids are stored under the hex value of id + 9999
                    url = this.baseUrl + "/api/rest/common/storage/" + Long.toHexString(IntParser.parseLong(url, 0L) + 9999L);
                }
            }else if(!TextUtils.isEmpty(parser)){
                // Any other url with a non-empty parser goes to the parser endpoint with url as
                // the key; with no parser it is returned unchanged.
                url = this.baseUrl+"/api/rest/app/resource_parser/"+parser+"?key="+url;
            }
        }
        return url;
    }
}
