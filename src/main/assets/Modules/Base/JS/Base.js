// 公共脚本：原生代码在每个页面加载完成后注入，然后调用 iAsst.LoadCallback()
var Element = {
	tasks: {},
	count: 0,
	// 登记回调，返回交给原生代码的任务号
	AddTask: function (f) {
		var id = 'task' + (++Element.count);
		Element.tasks[id] = f;
		return id;
	},
	// 原生代码的回调：Element.RunTask('id'[, [参数]])
	RunTask: function (id, args) {
		if (Element.tasks[id]) Element.tasks[id].apply(null, args || []);
	}
};
var iAsst = {
	CurrentView: '',
	Event: { NetworkChanged: function (type) {} },
	// 页面的 Load() 用原生控件生成页面
	LoadCallback: function () {
		if (window.Load) Load();
	},
	// 页面中 <script type="iasstscript"> 的脚本
	GetScript: function (type) {
		var s = document.getElementsByTagName('script'), js = '';
		for (var i = 0; i < s.length; i++)
			if (s[i].type == (type || 'iasstscript')) js += s[i].text;
		return js;
	},
	RunScript: function (type) {
		(0, eval)(iAsst.GetScript(type));
	}
};
