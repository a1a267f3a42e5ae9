package com.talrabex.insight.oai;

import com.talrabex.insight.oai.iface.IView;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.View;

/**
* The Spring view of an OAI response: it hands the rendering to the IView it was built from,
* which sets the content type itself.
*/
public class OAIView implements View
{
    protected IView view;

    public OAIView(IView view)
    {
        this.view = view;
    }

    public void render(Map model, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        view.render(model, request, response);
    }
}
